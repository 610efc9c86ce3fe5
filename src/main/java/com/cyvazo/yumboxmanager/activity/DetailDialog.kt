package com.cyvazo.yumboxmanager.activity

/**
 * Unbound reference to MainActivity.dialoG; reading it needs an activity instance.
 */
private val detailDialog = MainActivity::dialoG
