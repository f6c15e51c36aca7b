package com.zennotia.mobile.data;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A member that logged in through an app link and waits for the app to finish the login
 * (MemberManager.WaitLoginStore); stored like Member, in table "memberwaitlogin".
 */
@DatabaseTable(tableName = "memberwaitlogin")
public class MemberWaitLogin extends Member {
}
