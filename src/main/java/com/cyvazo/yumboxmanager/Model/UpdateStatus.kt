/*
 * Models a response whose Data entries each carry one Boolean.
 */
package com.cyvazo.yumboxmanager.Model

data class UpdateStatus(
    var data: List<Data>,
    var msg: String,
    var status: Int
)
{
    data class Data(
        var details: Boolean
    )
}
