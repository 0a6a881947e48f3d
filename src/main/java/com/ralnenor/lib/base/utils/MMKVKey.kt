/*
 * Key names for values kept in MMKV storage; readers and writers of one setting must share its
 * constant, since renaming a string loses data stored under it.
 */
package com.ralnenor.lib.base.utils

object MMKVKey {
    const val CURRENT_ENV = "current_env"
    const val CURRENT_AUTH_TOKEN = "current_auth_token"
    const val CURRENT_USER_TOKEN = "current_user_token"
    const val CURRENT_COOKIE_TOKEN = "current_cookie_token"
    const val CURRENT_MALL_ID = "current_mall_id"
    const val CURRENT_BUSINESS_NUMBER = "current_business_number"
    const val CURRENT_STALL_NUMBER = "current_stall_number"
    const val AGREE_PRIVACY_AGREEMENT = "agree_privacy_agreement"
    const val LOGIN_ROLE = "login_role"
    const val LOGIN_PHONE_NUMBER = "login_phone_number"
}
