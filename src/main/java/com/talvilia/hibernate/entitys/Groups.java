/*
 * Product-group record with id, parent_id, name and hit, action and news counts. Only id and name
 * can be changed after construction; the others come from the six-argument constructor.
 */
package com.talvilia.hibernate.entitys;

public class Groups {
	private String id;
	private String parent_id;
	private String name;
	private int hitsCount;
	private int actionsCount;
	private int newsCount;

	public Groups() {
	}

	public Groups(String id, String parent_id, String name, int hitsCount, int actionsCount, int newsCount) {
		this.id = id;
		this.parent_id = parent_id;
		this.name = name;
		this.hitsCount = hitsCount;
		this.actionsCount = actionsCount;
		this.newsCount = newsCount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParent_id() {
		return parent_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHitsCount() {
		return hitsCount;
	}

	public int getActionsCount() {
		return actionsCount;
	}

	public int getNewsCount() {
		return newsCount;
	}

	// the tree shows the name (and counters) in the item graphic
	@Override
	public String toString() {
		// Any control that relies on toString therefore shows no text for a Groups item.
		return "";
	}
}
