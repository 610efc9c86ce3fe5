/*
 * Describes the shape of a new-order JSON reply so Gson can turn it into nested Kotlin data
 * classes with no hand-written parsing. An envelope holds a status code, a message and a list of
 * Data blocks. Each block pairs full order Details with per-status order counts. Each Detail nests
 * its line items, delivery addresses, status entries, payments and tax lines. The classes hold
 * only data, so any field name changed here must still match the JSON key, or that value is left
 * unfilled.
 */
package com.cyvazo.yumboxmanager.Model

import com.google.gson.annotations.SerializedName

/**
 * Only this class and OrderTaxDetail take the annotation import; every other field binds by
 * matching its Kotlin name to the JSON key exactly.
 */
data class NewOrder(
    var data: List<Data>,
    var msg: String,
    var status: Int
) {
    /**
     * A block keeps two separate lists: order details, and a count of orders per status type.
     */
    data class Data(
        var details: List<Detail>,
        var orderStatus: List<OrderStatus>
    ) {
        /**
         * Money, tax and coordinate values arrive as strings and must be parsed before any
         * arithmetic. With no no-argument constructor, Gson builds the object without running
         * Kotlin's null checks, so a key missing from the JSON can leave a non-null String or List
         * field null. orderTaxDetails and riderDialingCode are the only fields declared nullable.
         */
        data class Detail(
            var itemDetails: List<ItemDetail>,
            var orderAmountDisc: String,
            var orderCgst: String,
            var orderCgstAmount: String,
            var orderCreatedTime: String,
            var orderCurrency: String,
            var orderCustomerId: String,
            var orderDeliveryAddress: List<OrderDeliveryAddres>,
            var orderDeliveryCharges: String,
            var orderDeliveryChargesApply: String,
            var orderEmployeeId: String,
            var orderId: Int,
            var orderIgst: String,
            var orderIgstAmount: String,
            var orderLat: String,
            var orderLong: String,
            var orderModifiedTime: String,
            var orderOutletAddress: String,
            var orderOutletId: String,
            var orderOutletName: String,
            var orderPayableAmount: String,
            var orderPercentDisc: String,
            var orderPercentDiscAmount: String,
            var orderServiceCharges: String,
            var orderServiceChargesAmount: String,
            var orderSgst: String,
            var orderSgstAmount: String,
            var orderSlipString: String,
            var orderStatus: List<OrderStatu>,
            var orderTime: String,
            var orderTotalAmount: String,
            var orderType: String,
            var orderTypeText: String,
            var orderUserId: String,
            var paymentDetails: List<PaymentDetail>,
            var isRiderMandatory: Int,
            var riderType: Int,
            var riderId: String,
            var riderFirstName: String,
            var riderMiddleName: String,
            var riderLastName: String,
            var riderAddress: String,
            var riderCity: String,
            var riderState: String,
            var riderZipcode: String,
            var riderLatitude: String,
            var riderLongitude: String,
            var riderStatus: String,
            var riderStatusText: String,
            var riderImg: String,
            var riderPhone: String,
            var riderDialingCode: String?,
            var riderEmail: String,
            var restaurantCharge: String,
            @SerializedName("orderTaxDetails") var orderTaxDetails: ArrayList<OrderTaxDetail>?,
            var userId: Int,
        ) {
            // One payment against the order; paidAmount is a string like the other amounts.
            data class PaymentDetail(
                var cardNumber: String,
                var paidAmount: String,
                var paymentType: String,
                var paymentTypeName: String,
                var transactionId: String
            )

            // One step in this order's status history, with a numeric code, a display name and a
            // time string.
            data class OrderStatu(
                var orderStatusCode: Int,
                var orderStatusName: String,
                var orderStatusTime: String
            )

            // One ordered product with its price fields as strings. itemPortion is typed
            // List<Any>, so Gson fills it with its own generic maps, lists, strings and doubles.
            data class ItemDetail(
                var extraCharge: String,
                var itemBasePrice: String,
                var itemChangeBasePrice: String,
                var itemCustomization: List<ItemCustomization>,
                var itemDisc: String,
                var itemDiscAmount: String,
                var itemFinalPrice: String,
                var itemIsCustomizationAllowed: String,
                var itemIsDiscountEditable: String,
                var itemIsPortionAllowed: String,
                var itemIsTaxExceptions: String,
                var itemOrigenalPrice: String,
                var itemPortion: List<Any>,
                var itemProductId: String,
                var itemProductName: String,
                var itemProductQty: String,
                var itemSellingPrice: String,
                var itemTotalPrice: String
            ) {
                /**
                 * An add-on chosen for the item, with its own price and discount strings.
                 */
                data class ItemCustomization(
                    var customizationId: String,
                    var customizationName: String,
                    var price: String,
                    var disc: String,
                    var discAmount: String
                )
            }

            // The key MiddleName is capitalised, unlike its sibling fields, so the JSON key must
            // match that spelling exactly.
            data class OrderDeliveryAddres(
                var MiddleName: String,
                var address: String,
                var addressId: String,
                var addressType: String,
                var addressTypeText: String,
                var city: String,
                var countryName: String,
                var firstName: String,
                var lastName: String,
                var latitude: String,
                var locality: String,
                var longitude: String,
                var state: String,
                var zipcode: String
            )
        }

        /**
         * An order count for one status type, used separately from the per-order OrderStatu
         * entries.
         */
        data class OrderStatus(
            var statusTypeId: Int,
            var orderCount: Int,
            var orderStatusText: String
        )

        /**
         * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson
         * uses. A key missing here therefore keeps 0, 0.0 or an empty string. taxAmount is a var,
         * so it can be reassigned after parsing.
         */
        data class OrderTaxDetail(
            @SerializedName("id") val id: Int = 0,
            @SerializedName("taxName") val taxName: String = "",
            @SerializedName("taxId") val taxId: Int = 0,
            @SerializedName("taxValue") val taxValue: Double = 0.0,
            @SerializedName("taxStatus") val taxStatus: Int = 0,
            @SerializedName("taxAmount") var taxAmount: Double = 0.0
        )

    }
}
