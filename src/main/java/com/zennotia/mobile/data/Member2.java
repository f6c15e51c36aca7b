/*
 * Maps the older member table for ORMLite, whose key column is named uid while the Java field is
 * id. toJson writes the whole row with a new Gson, which uses field names, so the key appears as
 * id, not uid. Gson leaves out null fields by default, so columns that are empty in the row are
 * absent from the JSON rather than null.
 */
package com.zennotia.mobile.data;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The member table of versions 14 and 15, one column per field. The version 16 upgrade reads its
 * first row and stores it as a Member, whose JSON has the same field names.
 */
@DatabaseTable(tableName = "member")
public class Member2 {

    @DatabaseField(columnName = "uid", id = true)
    private Long id;

    @DatabaseField
    private String addr;

    @DatabaseField
    private String area;

    @DatabaseField
    private String branch;

    @DatabaseField
    private String branchAddr;

    @DatabaseField
    private String city;

    @DatabaseField
    private String companyName;

    @DatabaseField
    private String email;

    @DatabaseField
    private String encPass;

    @DatabaseField
    private String fullname;

    @DatabaseField
    private String franchiseName;

    @DatabaseField
    private String franchiseType;

    @DatabaseField
    private Integer hasAgtVer;

    @DatabaseField
    private Integer hasEmaVer;

    @DatabaseField
    private Integer hasSalVer;

    @DatabaseField
    private Integer hasSmsVer;

    @DatabaseField
    private Integer hidePhone;

    @DatabaseField
    private String ident;

    @DatabaseField
    private Integer isLack;

    @DatabaseField
    private Integer isMainMember;

    @DatabaseField
    private Integer isPrtdphone;

    @DatabaseField
    private String nick;

    @DatabaseField
    private Integer parentIdent;

    @DatabaseField
    private Long parentUid;

    /**
     * sex and zipcode are Shorts, so in the JSON they are plain numbers like the Integer flags.
     */
    @DatabaseField
    private Short sex;

    @DatabaseField
    private String status;

    @DatabaseField
    private String tel1;

    @DatabaseField
    private String tel2;

    @DatabaseField
    private Short zipcode;

    @DatabaseField
    private String regIdent;

    public Long getId() {
        return id;
    }

    public String toJson() {
        // A new Gson per call; no type adapters are registered, so every field is written by its
        // default rule.
        return new Gson().toJson(this);
    }
}
