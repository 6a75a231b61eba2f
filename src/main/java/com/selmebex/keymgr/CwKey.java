/*
 * Carries one key record between the key manager's DAO and its callers as plain mutable fields,
 * with no checks. Status and the three time fields have setters but no getters, so they can only
 * be seen through toString, which the DAO tests match to read them back.
 */
package com.selmebex.keymgr;

import java.util.Date;

/**
 * One row of the cwkeys table: a data key, encrypted by its master key provider and base64-encoded.
 */
public class CwKey {
	/**
	 * The row id filled in from the datastore; tests expect it to be positive after a read.
	 */
	private int id;
	private String keyRingId;
	private String keyId;
	private String version;
	private String key;
	private String masterKeyProvider;
	private String masterKeyConnectionString;
	/**
	 * The DAO tests expect 1 after a create and 0 after a delete, and see it only through
	 * toString.
	 */
	private int status;
	private String description;
	private Date createTime;
	private Date updateTime;
	private Date expirationTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKeyRingId() {
		return keyRingId;
	}

	public void setKeyRingId(String keyRingId) {
		this.keyRingId = keyRingId;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMasterKeyProvider() {
		return masterKeyProvider;
	}

	public void setMasterKeyProvider(String masterKeyProvider) {
		this.masterKeyProvider = masterKeyProvider;
	}

	public String getMasterKeyConnectionString() {
		return masterKeyConnectionString;
	}

	public void setMasterKeyConnectionString(String masterKeyConnectionString) {
		this.masterKeyConnectionString = masterKeyConnectionString;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setExpirationTime(Date expirationTime) {
		this.expirationTime = expirationTime;
	}

	/**
	 * Prints every field except key, so the encrypted key text never appears. Dates appear in
	 * their own toString form.
	 */
	@Override
	public String toString() {
		return "CwKey [id=" + id + ", keyRingId=" + keyRingId + ", keyId=" + keyId + ", version=" + version
				+ ", masterKeyProvider=" + masterKeyProvider + ", masterKeyConnectionString="
				+ masterKeyConnectionString + ", status=" + status + ", description=" + description
				+ ", createTime=" + createTime + ", updateTime=" + updateTime + ", expirationTime="
				+ expirationTime + "]";
	}
}
