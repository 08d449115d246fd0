package com.zennovex.zyon

import m8.a_2

/**
 * The subclass records List<String> as its supertype's type argument.
 */
class StringListTypeToken : a_2<List<String>>()
