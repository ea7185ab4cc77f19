/*
 * Models one main navigation entry and tracks whether its highlighted tab has been seen. The seen
 * flag is kept per name under tab_sticker_{name}_selected, in AppContext for hotStyle 1 and in
 * PreferenceStore for hotStyle 2.
 */
package com.bratelio.sticker.moudle.main.config

import core.AppContext
import app.storage.PreferenceStore
import com.squareup.moshi.JsonClass

/**
 * @param hotStyle
 * 0,普通显示
 * 1,热梗, 正常打开navigation,tab_sticker_{name}_selected 记录存在内存
 * 2,new, 正常打开navigation,tab_sticker_{name}_selected
 */
@JsonClass(generateAdapter = true)
data class MainNavigation(val name: String,
                     /**
                      * 0,普通显示
                      * 1,热梗, 正常打开navigation,tab_sticker_{name}_selected 记录存在内存
                      * 2,new, 正常打开navigation,tab_sticker_{name}_selected
                      */
                     val hotStyle:Int =0,
                     val hidden: Boolean ?= false){

    /**
     * Writes only when isUnseen is true, so any other hotStyle, including values above 2, leaves
     * both stores untouched.
     */
    fun markSelected(){
        if (isUnseen()){
            //设为选中状态
            when(hotStyle){
                1 ->{
                    AppContext.put("tab_sticker_${name}_selected", true)
                }
                2 ->{
                    PreferenceStore.getInstance().putBoolean("tab_sticker_${name}_selected", true)
                }
            }
        }
    }

    /**
     * 是否未看过
     */
    fun isUnseen():Boolean{
        if (hotStyle <= 0){
            return false
        }

        // A hotStyle of 3 or higher falls to the else branch and returns false because of the
        // hotStyle == 2 check.
        if (hotStyle == 1){
            //热梗类型需要判断内存
            return AppContext.get("tab_sticker_${name}_selected").let {
                // A missing or non-Boolean value counts as unseen until markSelected stores true.
                if (it == null || it is Boolean == false){
                    true
                }else{
                    !(it as Boolean)
                }
            }
        }else{
            //new
            return hotStyle == 2 && PreferenceStore.getInstance().getBoolean("tab_sticker_${name}_selected").not()
        }
    }
}
