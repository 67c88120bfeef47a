/*
 * Plain Serializable bean, not a Bmob record, holding one set of values per field with no logic.
 * Numeric fields are primitive ints, so an unset one reads 0, which cannot be told apart from an
 * explicit 0. Every field is written through a setter, and all are non-transient, so Java
 * serialization carries every one, including fields with no getter.
 */
package com.torbetec.car.domain;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java derives one from the class shape, so adding, removing or
 * retyping a field makes copies serialized earlier unreadable.
 */
public class CreditEntity implements Serializable {
	/**
	 * Primitive int: 0 when never set, with no value list defined in this class.
	 */
	private int type;
	/**
	 * id is a String while sourceid is an int; they are separate fields with separate setters.
	 */
	private String id;
	private int sourceid;
	private String uniqueno;
	private String name;
	private String liandate;
	private String anno;
	private String orgno;
	private String ownername;
	private String executegov;
	private String province;
	private String executeunite;
	private String yiwu;
	private String executestatus;
	private String actionremark;
	private String publicdate;
	private int follows;
	/**
	 * age is an int and reads 0 when unset.
	 */
	private int age;
	private String sexy;
	private String createdate;
	private String updatedate;
	/**
	 * isperson is an int, not a boolean, so any integer can be stored, and it has no getter.
	 */
	private int isperson;
	private String executeno;
	private String performedpart;
	private String unperformpart;
	private String biaodi;
	private String status;
	/**
	 * The only camelCase field name. If values are mapped by field name, the keys must match these
	 * exact spellings, including the lowercase ones.
	 */
	private String partyCardNum;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSourceid(int sourceid) {
		this.sourceid = sourceid;
	}

	public void setUniqueno(String uniqueno) {
		this.uniqueno = uniqueno;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLiandate() {
		return liandate;
	}

	public void setLiandate(String liandate) {
		this.liandate = liandate;
	}

	public String getAnno() {
		return anno;
	}

	public void setAnno(String anno) {
		this.anno = anno;
	}

	public String getOrgno() {
		return orgno;
	}

	public void setOrgno(String orgno) {
		this.orgno = orgno;
	}

	public void setOwnername(String ownername) {
		this.ownername = ownername;
	}

	public String getExecutegov() {
		return executegov;
	}

	public void setExecutegov(String executegov) {
		this.executegov = executegov;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getExecuteunite() {
		return executeunite;
	}

	public void setExecuteunite(String executeunite) {
		this.executeunite = executeunite;
	}

	public String getYiwu() {
		return yiwu;
	}

	public void setYiwu(String yiwu) {
		this.yiwu = yiwu;
	}

	public String getExecutestatus() {
		return executestatus;
	}

	public void setExecutestatus(String executestatus) {
		this.executestatus = executestatus;
	}

	public String getActionremark() {
		return actionremark;
	}

	public void setActionremark(String actionremark) {
		this.actionremark = actionremark;
	}

	public String getPublicdate() {
		return publicdate;
	}

	public void setPublicdate(String publicdate) {
		this.publicdate = publicdate;
	}

	public void setFollows(int follows) {
		this.follows = follows;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getSexy() {
		return sexy;
	}

	public void setSexy(String sexy) {
		this.sexy = sexy;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}

	public void setIsperson(int isperson) {
		this.isperson = isperson;
	}

	public String getExecuteno() {
		return executeno;
	}

	public void setExecuteno(String executeno) {
		this.executeno = executeno;
	}

	public void setPerformedpart(String performedpart) {
		this.performedpart = performedpart;
	}

	public void setUnperformpart(String unperformpart) {
		this.unperformpart = unperformpart;
	}

	public String getBiaodi() {
		return biaodi;
	}

	public void setBiaodi(String biaodi) {
		this.biaodi = biaodi;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPartyCardNum() {
		return partyCardNum;
	}

	public void setPartyCardNum(String partyCardNum) {
		this.partyCardNum = partyCardNum;
	}
}
