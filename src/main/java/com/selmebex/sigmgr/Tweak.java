/*
 * Carries one tweak record as plain mutable fields, with no checks. Comment and the three time
 * fields have only setters, so they can be read back only through toString, which prints every
 * field.
 */
package com.selmebex.sigmgr;

import java.util.Date;

/**
 * One row of the tweaks table: the tweak handed out for a signature id.
 */
public class Tweak {
	private int tweakId;
	private String sigId;
	/**
	 * The tweak value is plain text and, unlike the key in CwKey, it is included in toString.
	 */
	private String tweak;
	private int status;
	/**
	 * Kept as a plain string; nothing here parses it.
	 */
	private String keyContext;
	private String comment;
	private Date createTime;
	private Date updateTime;
	private Date expirationTime;

	public int getTweakId() {
		return tweakId;
	}

	public void setTweakId(int tweakId) {
		this.tweakId = tweakId;
	}

	public String getSigId() {
		return sigId;
	}

	public void setSigId(String sigId) {
		this.sigId = sigId;
	}

	public String getTweak() {
		return tweak;
	}

	public void setTweak(String tweak) {
		this.tweak = tweak;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getKeyContext() {
		return keyContext;
	}

	public void setKeyContext(String keyContext) {
		this.keyContext = keyContext;
	}

	public void setComment(String comment) {
		this.comment = comment;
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

	@Override
	public String toString() {
		return "Tweak [tweakId=" + tweakId + ", sigId=" + sigId + ", tweak=" + tweak + ", status=" + status
				+ ", keyContext=" + keyContext + ", comment=" + comment + ", createTime=" + createTime
				+ ", updateTime=" + updateTime + ", expirationTime=" + expirationTime + "]";
	}
}
