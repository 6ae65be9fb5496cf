/*
 * Treats null as neither value: isTrue and isFalse both return false when given null.
 */
package extensions

object BooleanExt {
    fun isTrue(value: Boolean?): Boolean = value == true

    fun isFalse(value: Boolean?): Boolean = value == false
}
