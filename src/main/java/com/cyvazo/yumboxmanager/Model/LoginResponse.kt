package com.cyvazo.yumboxmanager.Model

/**
 * Sign-in, mobile check and verification response: the same envelope as RiderResponse, each
 * detail carrying the session token and the outlet it belongs to.
 */
data class LoginResponse(
    var data: List<Data>,
    var msg: String,
    var status: Int
)
{
    /**
     * Both levels are lists; an empty data or details list carries no token or outlet.
     */
    data class Data(
        var details: List<Detail>,
    )
    {
        data class Detail(
            var token: String,
            var outletId: Int,
            var dialingCode: String,
            var outletDisplayName: String
        )
    }
}
