/*
 * Holds one directory account or group with its identifiers, and exposes its type and a
 * domain-qualified user name.
 */
package com.telteno.fsa.ad.ldap

import org.apache.commons.lang3.StringUtils
import java.io.Serializable

data class Account(private val type: AccountType, val plainName: String, val dn: String, val objectGuid: String, val domainName: String, val primaryGroupId: Int, val objectSid: ByteArray) : AccountItem, Serializable {

    val isGroup: Boolean
        get() = type == AccountType.AD_GROUP

    override fun getType(): AccountType {
        return type
    }

    override fun getUsername(): String {
        // A blank domain yields just plainName; domain CORP and name jdoe yield CORP\jdoe.
        return (if (StringUtils.isBlank(domainName)) "" else domainName + "\\") + plainName
    }
}
