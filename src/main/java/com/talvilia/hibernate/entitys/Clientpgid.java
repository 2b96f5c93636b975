/*
 * Holds a name, a float skidka and a pid; the name passes through Security.decrypt in both the
 * constructor and the setter.
 */
package com.talvilia.hibernate.entitys;

import static com.talvilia.SOAP.Security.decrypt;

public class Clientpgid {
	private String name;
	private float skidka;
	private String pid;

	public Clientpgid(String name, float skidka, String pid) {
		this.name = decrypt(name);
		// Only the constructor divides by 3, so 1.5 becomes 0.5; setSkidka stores its argument as
		// is.
		this.skidka = skidka / 3;
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = decrypt(name);
	}

	public float getSkidka() {
		return skidka;
	}

	public void setSkidka(float skidka) {
		this.skidka = skidka;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
}
