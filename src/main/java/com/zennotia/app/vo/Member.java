package com.zennotia.app.vo;

import com.j256.ormlite.field.DatabaseField;

public class Member {
	
	/**
	 * This field is stored in column "uid". The other fields use their field names as column
	 * names.
	 */
	@DatabaseField(columnName = "uid")
	private Long id;
	
	/**
	 * Email is indexed, so lookups by email are fast.
	 */
	@DatabaseField(index=true)
	private String email;
	
	@DatabaseField
	private String ident;
	
	@DatabaseField
	private String encPass;
	
	@DatabaseField
	private String addr;
	
	@DatabaseField
	private String nick;
	
	@DatabaseField
	private Short sex;
	
	@DatabaseField
	private Long birthday;
	
	@DatabaseField
	private String tel1;
	
	@DatabaseField
	private String tel2;
	
	@DatabaseField
	private Short zipcode;
	
	@DatabaseField
	private String area;
	
	@DatabaseField
	private Double lat;
	
	@DatabaseField
	private Double lng;
	
	@DatabaseField
	private Integer hidePhone;
	
	@DatabaseField
	private String branch;
	
	@DatabaseField
	private String branchAddr;
	
	@DatabaseField
	private String companyName;
	
	@DatabaseField
	private String fillname;
	
	@DatabaseField
	private String status;
	
	@DatabaseField
	private Long parentUid;
	
	@DatabaseField
	private Integer parentIdent;
	
	@DatabaseField
	private Integer isLack;
	
	@DatabaseField
	private String city;
	
	@DatabaseField
	private Integer isPrtdphone;
	
	@DatabaseField
	private String franchiseType;
	
	@DatabaseField
	private String franchiseName;
	
	@DatabaseField
	private Integer hasAgtVer;
	
	@DatabaseField
	private Integer hasEmaVer;
	
	@DatabaseField
	private Integer hasSmsVer;
	
	@DatabaseField
	private Integer hasSalVer;
	
	@DatabaseField
	private Integer sitnum;
	
	@DatabaseField
	private Integer ritnum;
	
	/**
	 * Prints only a subset of the fields. parentUid, the has*Ver flags, the counts and several
	 * others are left out.
	 */
	@Override
	public String toString() {
		return "Member [uid" + id + ", addr=" + addr + ", area=" + area
				+ ", birthday=" + birthday + ", branch=" + branch
                + ", branchAddr=" + branchAddr + ", city=" + city
				+ ", companyName=" + companyName + ", email=" + email
				+ ", encPass=" + encPass + ", franchiseName=" + franchiseName
				+ ", franchiseType=" + franchiseType + ", fillname=" + fillname
				+ ", ident=" + ident + ", lat=" + lat + ", lng=" + lng
				+ ", nick=" + nick + ", sex=" + sex + ", status=" + status
				+ ", tel1=" + tel1 + ", tel2=" + tel2 + ", zipcode=" + zipcode
				+ "]";
	}
	
}
