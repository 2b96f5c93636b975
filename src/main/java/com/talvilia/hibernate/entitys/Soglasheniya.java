/*
 * Immutable record whose constructor decrypts nal, nds, delay and name with Security.decrypt,
 * while id, guid and tguid are kept as given. toString returns the decrypted name, so list
 * controls show it. Of the identifiers, only guid has a getter.
 */
package com.talvilia.hibernate.entitys;

import static com.talvilia.SOAP.Security.decrypt;

public class Soglasheniya {
	private int id;
	private String nal;
	private String nds;
	private String delay;
	private String guid;
	private String tguid;
	private String name;

	public Soglasheniya(int id, String nal, String nds, String delay, String guid, String tguid, String name) {
		this.id = id;
		this.nal = decrypt(nal);
		this.nds = decrypt(nds);
		this.delay = decrypt(delay);
		this.guid = guid;
		this.tguid = tguid;
		this.name = decrypt(name);
	}

	public String getNal() {
		return nal;
	}

	public String getNds() {
		return nds;
	}

	public String getDelay() {
		return delay;
	}

	public String getGuid() {
		return guid;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return getName();
	}
}
