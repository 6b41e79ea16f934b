/*
 * Named set of key-value arguments tied to a source object, handed to filters. putArg ignores null
 * or empty keys and null values, and a repeated key replaces its earlier value, so getArg returns
 * null for any key never stored.
 */
package com.sytevo.lantian.vhaiw

class ParamBundle {
    private val source : Any /*消息源*/
    var name : String /*名称*/
    private val args : HashMap<String, Any> /*参数*/

    constructor(source: Any, name: String){
        this.source = source
        this.name = name
        args = HashMap<String, Any>()
    }

    /**
     * Renders as name:{k="v";} in HashMap iteration order, not insertion order.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append(name).append(":{")
        val set = args.entries
        for ((key, value) in set){
            builder.append(key).append("=").append("\"").append(value).append("\";")
        }
        builder.append("}")
        return builder.toString()
    }

    /**
     * 放入参数
     *
     * @param key   键
     * @param value 值
     */
    fun putArg(key : String?, value : Any?){
        if (key != null && !key.isEmpty()){
            if (value == null){
                return
            }
            args.put(key, value)
        }
    }

    /**
     * The cast is unchecked: a wrong T fails only where the caller uses the value.
     */
    @Suppress("UNCHECKED_CAST") @JvmName("getArgTyped") fun <T> getArg(key: String?): T? = getArg(key) as T?

    fun getArg(key : String?) : Any?{
        var ret : Any? = null

        if (key != null && !key.isEmpty()){
            ret = args.get(key)
        }

        return ret
    }

}
