package com.zennotia.mobile.data;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * The logged-in member. The server sends it as JSON (the field names below); the app keeps one
 * row in table "member": the uid and the member's JSON, encrypted, in "data" (MemberManager).
 * <p>
 * ident is a numeric string: {@link #IDENT_GENERIC} for a member who only browses, the others may
 * publish listings: {@link #IDENT_OWNER}, {@link #IDENT_AGENT}, {@link #IDENT_API} (listings fed
 * through the API) and {@link #IDENT_SALES} (broker sales).
 */
@DatabaseTable(tableName = "member")
public class Member {

	public static final String IDENT_GENERIC = "0";
	public static final String IDENT_OWNER = "1";
	public static final String IDENT_AGENT = "2";
	public static final String IDENT_API = "3";
	public static final String IDENT_SALES = "4";
	
	/**
	 * This field is stored in column "uid". The other fields travel in the JSON held by data.
	 */
	@DatabaseField(columnName = "uid")
	private Long id;
	
	private String email;
	
	private String ident;
	
	private String encPass;
	
	private String addr;
	
	private String nick;
	
	private Short sex;
	
	private Long birthday;
	
	private String tel1;
	
	private String tel2;
	
	private Short zipcode;
	
	private String area;
	
	private Double lat;
	
	private Double lng;
	
	private Integer hidePhone;
	
	private String branch;
	
	private String branchAddr;
	
	private String companyName;
	
	private String fillname;
	
	private String status;
	
	private Long parentUid;
	
	private Integer parentIdent;
	
	private Integer isLack;
	
	private String city;
	
	private Integer isPrtdphone;
	
	private String franchiseType;
	
	private String franchiseName;
	
	private Integer hasAgtVer;
	
	private Integer hasEmaVer;
	
	private Integer hasSmsVer;
	
	private Integer hasSalVer;
	
	private Integer sitnum;
	
	private Integer ritnum;
	
	private String fullname;
	
	private String account;
	
	private Integer isMainMember;
	
	private String lineUrl;
	
	/** The ident the member registered with; a member may switch to another one later. */
	private String regIdent;
	
	/** Other accounts under the same login, sent by the login task; empty when there are none. */
	private List<Member> dup;
	
	/** The encrypted JSON of this member; transient so that toJson leaves it out. */
	@DatabaseField
	private transient String data;
	
	public Member() {
	}
	
	public Member(Long id, String data) {
		this.id = id;
		this.data = data;
	}
	
	public String toJson() {
		return new Gson().toJson(this);
	}
	
	public boolean isGeneric() {
		return StringUtils.isEmpty(ident) || IDENT_GENERIC.equals(ident);
	}
	
	/** Every identity but the generic one may publish listings. */
	public boolean isPublishable() {
		return !isGeneric();
	}
	
	public boolean isSalesIdent() {
		return IDENT_SALES.equals(ident);
	}
	
	public boolean isApiIdent() {
		return IDENT_API.equals(ident);
	}
	
	/** The member or the main account above it is an API member. */
	public boolean isApiIdents() {
		return isApiIdent() || IDENT_API.equals(String.valueOf(parentIdent));
	}
	
	/** True unless the member switched away from the ident it registered with. */
	public boolean isSameIdents() {
		return StringUtils.isEmpty(regIdent) || regIdent.equals(ident);
	}
	
	/** A main account, which has sub-accounts under it. */
	public boolean hasAddonIdent() {
		return getIsMainMember() == 1;
	}
	
	public boolean hasVerifiedSms() {
		return hasSmsVer != null && hasSmsVer == 1;
	}
	
	/** The profile lacks data the member must fill in before going on. */
	public boolean isLack() {
		return isLack != null && isLack == 1;
	}
	
	public boolean isSinyi() {
		return StringUtils.contains(franchiseName, "信義");
	}
	
	public Long getId() {
		return id;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getIdent() {
		return ident;
	}
	
	public String getEncPass() {
		return encPass;
	}
	
	public String getNick() {
		return nick;
	}
	
	public Short getSex() {
		return sex;
	}
	
	public String getTel1() {
		return tel1;
	}
	
	public String getTel2() {
		return tel2;
	}
	
	public Integer getHidePhone() {
		return hidePhone;
	}
	
	public String getCompanyName() {
		return companyName;
	}
	
	public String getStatus() {
		return status;
	}
	
	public Integer getIsPrtdphone() {
		return isPrtdphone;
	}
	
	public String getFranchiseType() {
		return franchiseType;
	}
	
	public String getFranchiseName() {
		return franchiseName;
	}
	
	public Integer getHasAgtVer() {
		return hasAgtVer;
	}
	
	public Integer getHasEmaVer() {
		return hasEmaVer;
	}
	
	public Integer getHasSmsVer() {
		return hasSmsVer;
	}
	
	public Integer getHasSalVer() {
		return hasSalVer;
	}
	
	public Integer getSitnum() {
		return sitnum;
	}
	
	public Integer getRitnum() {
		return ritnum;
	}
	
	public String getFullname() {
		return fullname;
	}
	
	public String getAccount() {
		return account;
	}
	
	public int getIsMainMember() {
		return isMainMember == null ? 0 : isMainMember;
	}
	
	public String getLineUrl() {
		return lineUrl;
	}
	
	public List<Member> getDup() {
		return dup;
	}
	
	public String getData() {
		return data;
	}
	
	public void setData(String data) {
		this.data = data;
	}
	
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
