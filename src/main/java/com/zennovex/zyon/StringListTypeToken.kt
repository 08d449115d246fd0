package com.zennovex.zyon

/**
 * Being a subclass keeps List<String> in its generic superclass signature.
 */
class StringListTypeToken : m8.a_2<List<String>>()
