/*
 * Checks Member's flags and JSON form by building members straight from JSON with Gson and
 * asserting what each accessor returns. Every case depends only on the keys its JSON string sets,
 * and absent keys leave Member's fields at their starting values.
 */
package com.zennotia.mobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class MemberTest {

    /**
     * A fresh Gson is built on every call. Fields absent from the JSON keep whatever value Member
     * starts with, and the noIdent and plain cases rely on that.
     */
    private static Member parse(String json) {
        return new Gson().fromJson(json, Member.class);
    }

    @Test
    public void identDecidesWhoMayPublish() {
        Member generic = parse("{\"id\":1,\"ident\":\"0\"}");
        assertTrue(generic.isGeneric());
        assertFalse(generic.isPublishable());

        // With no ident key at all, the member is expected to count as generic, the same as ident
        // "0".
        Member noIdent = parse("{\"id\":1}");
        assertTrue(noIdent.isGeneric());

        Member owner = parse("{\"id\":2,\"ident\":\"1\"}");
        assertFalse(owner.isGeneric());
        assertTrue(owner.isPublishable());
        assertFalse(owner.isSalesIdent());

        // Ident "4" is publishable and is the sales ident, but it is not among the API idents.
        Member sales = parse("{\"id\":3,\"ident\":\"4\"}");
        assertTrue(sales.isPublishable());
        assertTrue(sales.isSalesIdent());
        assertFalse(sales.isApiIdents());
    }

    @Test
    public void apiIdentsCoverTheSubAccountsOfAnApiMember() {
        Member api = parse("{\"ident\":\"3\"}");
        assertTrue(api.isApiIdent());
        assertTrue(api.isApiIdents());

        // A sub-account with ident "2" is not the API ident itself, yet parentIdent 3 places it in
        // the API group.
        Member sub = parse("{\"ident\":\"2\",\"parentIdent\":3}");
        assertFalse(sub.isApiIdent());
        assertTrue(sub.isApiIdents());
    }

    @Test
    public void switchedIdentAndVerificationFlags() {
        // A regIdent that differs from ident makes the idents not the same. hasSmsVer 1 and
        // isMainMember 1 turn on the SMS and add-on flags, while isLack 0 leaves lack off.
        Member switched = parse("{\"ident\":\"0\",\"regIdent\":\"1\",\"hasSmsVer\":1,\"isLack\":0,\"isMainMember\":1}");
        assertFalse(switched.isSameIdents());
        assertTrue(switched.hasVerifiedSms());
        assertFalse(switched.isLack());
        assertTrue(switched.hasAddonIdent());

        Member plain = parse("{\"ident\":\"0\"}");
        assertTrue(plain.isSameIdents());
        assertFalse(plain.hasVerifiedSms());
        assertFalse(plain.hasAddonIdent());
    }

    /** The stored row holds the encrypted JSON; the JSON must not carry the row's data again. */
    @Test
    public void toJsonLeavesOutTheStoredData() {
        // encPass and dup fill out the member so the round trip covers a fuller object, while only
        // id and email are checked on the way back.
        Member member = parse("{\"id\":7,\"email\":\"a@b.example\",\"encPass\":\"x\",\"dup\":[]}");
        member.setData("encrypted");
        Member back = parse(member.toJson());
        assertEquals(Long.valueOf(7), back.getId());
        assertEquals("a@b.example", back.getEmail());
        // data was set just before toJson, so a null here shows that the stored payload was left
        // out of the JSON.
        assertNull(back.getData());
    }
}
