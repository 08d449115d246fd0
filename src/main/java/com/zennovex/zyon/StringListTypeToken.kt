package com.zennovex.zyon

import com.google.gson.reflect.TypeToken

/**
 * Being a subclass keeps List<String> in its generic superclass signature: the subclass records
 * List<String> as its supertype's type argument.
 */
class StringListTypeToken : TypeToken<List<String>>()
