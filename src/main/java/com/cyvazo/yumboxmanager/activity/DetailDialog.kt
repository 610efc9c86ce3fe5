package com.cyvazo.yumboxmanager.activity

/**
 * Unbound reference to MainActivity.orderDetailDialog; reading it needs an activity instance.
 */
private val detailDialog = MainActivity::orderDetailDialog
