/*
 * Models a response as nested data classes: msg and status sit beside a list of Data, and each
 * Data wraps a list of Detail, so reaching one Detail takes two list indexes.
 */
package com.cyvazo.yumboxmanager.Model

data class RiderResponse(
    var data: List<Data>,
    var msg: String,
    var status: Int
)
{
    data class Data(
        var details: List<Detail>,
    )
    {
        /**
         * All properties are non-null vars, so construction needs every value; zipcode is an Int
         * while riderId and riderStatus are Strings.
         */
        data class Detail(
            var userId: Int,
            var deliveryId: Int,
            var outletId: Int,
            var outletDisplayName: String,
            var outletLegalName: String,
            var userMobile: String,
            var userEmail: String,
            var firstName: String,
            var MiddleName: String,
            var lastName: String,
            var address: String,
            var city: String,
            var state: String,
            var countryName: String,
            var zipcode: Int,
            var typeId: String,
            var UserTypeText: String,
            var accountStatus: Int,
            var accountStatusText: String,
            var latitude: Double,
            var longitude: Double,
            var status: String,
            var riderId: String,
            var riderStatus: String
        )
    }
}
