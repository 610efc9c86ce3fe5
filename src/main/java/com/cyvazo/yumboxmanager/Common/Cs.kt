/*
 * Holds process-wide constants and a few mutable flags in one singleton object, so every caller
 * reads and writes the same values. Order states are Int codes, while payment, rider and
 * delivery-type codes are Strings, so a comparison must use the matching type. ALL_ORDER_STATUS
 * and RIDER_ALL_STATUS join some of those codes into comma-separated strings, and
 * defaultRiderResponse is a fixed JSON text shaped like a rider list reply.
 */
package com.cyvazo.yumboxmanager.Common

import java.util.Locale

object Cs {
        /**
         * Plain vars on a singleton: a value set by one caller stays for everyone until some
         * caller sets it again, and nothing in this object resets them.
         */
        var isMainVisible = false
        var isDemo = false
        var updateOrderStatusApiRunning = false
        var getNewOrderRunning = false
        /**
         * Null until assigned, so any reader has to handle the unset case.
         */
        var numberFormatLocale: Locale? = null

        val NEW_REQUEST_BROADCAST_ACTION = "BROADCAST_ACTION"
        val NOTI_CHANNEL_NAME = "channel1"
        /**
         * Only this code is const, so it is inlined at compile time and can be used in
         * annotations; the other vals are read from the object at run time.
         */
        const val MANAGER_TYPE = "1007"
        /**
         * Order status codes run from 2000 to 2013 with no gaps, one per name.
         */
        val NEW_ORDER = 2000
        val ACCEPTED_BY_OUTLET = 2001
        val BEING_PREPARED = 2002
        val READY = 2003
        val DISPATCHED = 2004
        val ON_THE_WAY = 2005
        val DELIVERED = 2006
        val COMPLETED = 2007
        val CANCELLED = 2008
        val RETURNED = 2009
        val ORDER_PICKED_UP = 2010
        val ORDER_REQUEST_ACCEPTED_RIDER = 2011
        val ARRIVED_AT_RESTAURANT = 2012
        val REACHED_AT_LOCATION = 2013
        /**
         * Payment codes are Strings, so they must be compared with string values, not numbers.
         */
        val CASH_TYPE_PAYMENT = "4000"
        val PAYTM_TYPE_PAYMENT = "4001"
        val CARD_TYPE_PAYMENT = "4002"
        val DEBIT_CREDIT_CARD_TYPE_PAYMENT = "4003"
        /**
         * The leading empty string makes the first + a String concatenation, since Int has no plus
         * that takes a String. NEW_ORDER is left out, so the result lists thirteen codes, starting
         * "2001,2002,2003" and ending "2012,2013".
         */
        val ALL_ORDER_STATUS = (""+ACCEPTED_BY_OUTLET+","+BEING_PREPARED+","+READY+","+DISPATCHED+","+ON_THE_WAY+","+DELIVERED+","+COMPLETED+","+CANCELLED+","+RETURNED+","+ORDER_PICKED_UP+","+ORDER_REQUEST_ACCEPTED_RIDER+","+ARRIVED_AT_RESTAURANT+","+REACHED_AT_LOCATION+"")

        val RIDER_ONLINE = "19000"
        val RIDER_OFFLINE = "19001"
        val RIDER_ONDUTY = "19002"
        /**
         * Gives "19000,19001,19002"; the trailing empty string adds nothing.
         */
        val RIDER_ALL_STATUS = RIDER_ONLINE+","+RIDER_OFFLINE+","+RIDER_ONDUTY+""

        /**
         * The two delivery type codes are also Strings.
         */
        val OUTLET_TYPE_DELIVERY = "18000"
        val COMPANY_TYPE_DELIVERY = "18001"

        /**
         * A JSON object with status 1 and a data array holding one element, whose details array
         * has three rider records with userIds 82, 83 and 84. Each has status "19000", equal to
         * RIDER_ONLINE, and riderStatus "Online", the field that NewRiderListAdapter shows as
         * status text. None of them has a riderId key, so NewRiderListAdapter tints every one of
         * these rows as not selected.
         */
        val defaultRiderResponse =
            "{\n" +
                    "  \"status\": 1,\n" +
                    "  \"msg\": \"Successfull\",\n" +
                    "  \"data\": [\n" +
                    "    {\n" +
                    "      \"details\": [\n" +
                    "        {\n" +
                    "          \"userId\": 82,\n" +
                    "          \"deliveryId\": 1,\n" +
                    "          \"outletId\": 2,\n" +
                    "          \"outletDisplayName\": \"\",\n" +
                    "          \"outletLegalName\": \"\",\n" +
                    "          \"userMobile\": \"9999999990\",\n" +
                    "          \"userEmail\": \"\",\n" +
                    "          \"firstName\": \"rider\",\n" +
                    "          \"MiddleName\": \"1\",\n" +
                    "          \"lastName\": \"boy\",\n" +
                    "          \"address\": \"City Plaza, Crossing Republic\",\n" +
                    "          \"city\": \"Noida\",\n" +
                    "          \"state\": \"UP\",\n" +
                    "          \"countryName\": \"\",\n" +
                    "          \"zipcode\": 433434,\n" +
                    "          \"typeId\": 1005,\n" +
                    "          \"UserTypeText\": \"Dilevery Boy\",\n" +
                    "          \"accountStatus\": 0,\n" +
                    "          \"accountStatusText\": \"\",\n" +
                    "          \"latitude\": 22.68,\n" +
                    "          \"longitude\": 77.36,\n" +
                    "          \"status\": \"19000\",\n" +
                    "          \"riderStatus\": \"Online\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"userId\": 83,\n" +
                    "          \"deliveryId\": 1,\n" +
                    "          \"outletId\": 2,\n" +
                    "          \"outletDisplayName\": \"\",\n" +
                    "          \"outletLegalName\": \"\",\n" +
                    "          \"userMobile\": \"9999999990\",\n" +
                    "          \"userEmail\": \"\",\n" +
                    "          \"firstName\": \"rider2\",\n" +
                    "          \"MiddleName\": \"1\",\n" +
                    "          \"lastName\": \"boy\",\n" +
                    "          \"address\": \"City Plaza, Crossing Republic\",\n" +
                    "          \"city\": \"Noida\",\n" +
                    "          \"state\": \"UP\",\n" +
                    "          \"countryName\": \"\",\n" +
                    "          \"zipcode\": 433434,\n" +
                    "          \"typeId\": 1005,\n" +
                    "          \"UserTypeText\": \"Dilevery Boy\",\n" +
                    "          \"accountStatus\": 0,\n" +
                    "          \"accountStatusText\": \"\",\n" +
                    "          \"latitude\": 22.68,\n" +
                    "          \"longitude\": 77.36,\n" +
                    "          \"status\": \"19000\",\n" +
                    "          \"riderStatus\": \"Online\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"userId\": 84,\n" +
                    "          \"deliveryId\": 1,\n" +
                    "          \"outletId\": 2,\n" +
                    "          \"outletDisplayName\": \"\",\n" +
                    "          \"outletLegalName\": \"\",\n" +
                    "          \"userMobile\": \"9999999990\",\n" +
                    "          \"userEmail\": \"\",\n" +
                    "          \"firstName\": \"rider3\",\n" +
                    "          \"MiddleName\": \"1\",\n" +
                    "          \"lastName\": \"boy\",\n" +
                    "          \"address\": \"City Plaza, Crossing Republic\",\n" +
                    "          \"city\": \"Noida\",\n" +
                    "          \"state\": \"UP\",\n" +
                    "          \"countryName\": \"\",\n" +
                    "          \"zipcode\": 433434,\n" +
                    "          \"typeId\": 1005,\n" +
                    "          \"UserTypeText\": \"Dilevery Boy\",\n" +
                    "          \"accountStatus\": 0,\n" +
                    "          \"accountStatusText\": \"\",\n" +
                    "          \"latitude\": 22.68,\n" +
                    "          \"longitude\": 77.36,\n" +
                    "          \"status\": \"19000\",\n" +
                    "          \"riderStatus\": \"Online\"\n" +
                    "        }\n" +
                    "      ]\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}"

}
