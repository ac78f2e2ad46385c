/*
 * Builds a ProductUnitOption by hand from a JSON object, reading name, value and category and
 * mapping the category text through CATEGORY.from; canDeserialize claims only that exact class.
 */
package com.zendevia.common.product

import com.zendevia.json.Deserializer
import com.zendevia.json.FwJson

import java.lang.reflect.Type

import org.json.JSONObject

internal object ProductUnitOptionDeserializer : Deserializer {

    override fun canDeserialize(type: Type): Boolean = type == ProductUnitOption::class.java

    override fun deserialize(
        type: Type,
        name: String,
        jsonObject: JSONObject
    ): ProductUnitOption {
        // optString does not throw on a missing key, so an absent name or value becomes an empty
        // string and an absent category becomes OTHER.
        val optionName = jsonObject.optString("name")
        val optionValue = jsonObject.optString("value")
        val optionCategory = jsonObject.optString("category")
        val category = ProductUnitOption.CATEGORY.from(optionCategory)

        return ProductUnitOption(optionName, optionValue, category)
    }

    override fun setFwJson(fwJson: FwJson) {
    }
}
