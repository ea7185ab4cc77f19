/*
 * Holds a host and reconnection attempt and delay settings, all defaulted, with snake_case keys
 * given by FieldName for the three reconnection values.
 */
package com.bratelio.sticker.data.config

import serialization.FieldName

import com.calrolin.common.data.ModelParser

data class WssApisConf(
    var host: String = "https://chat.service.example",
    @FieldName("reconnection_attempts")
    val reconnectionAttempts : Int = 0,
    @FieldName("reconnection_delay")
    val reconnectionDelay : Long = 1000,
    @FieldName("reconnection_delay_max")
    val reconnectionDelayMax : Long = 5000,
) : ModelParser()
