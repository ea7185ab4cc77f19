/*
 * Keeps one process-wide map from an interface Class to its registered object; register must run
 * before getService for that class, and registering the same class again replaces the stored
 * object.
 */
package app.sticker5

//服务定位
object ServiceLocator {

    @Suppress("UNCHECKED_CAST")
    private val services : MutableMap<Class<*>,Any> = HashMap()


    /**
     * 获取对应的服务
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getService(interfaceClass : Class<T>) : T {
        // Throws when nothing is registered for the class.
        return (services[interfaceClass]
            ?: throw IllegalArgumentException("注意，必须实现协议："+interfaceClass.name)) as T;
    }


    /**
     * 注册服务
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun register(interfaceClass: Class<*>,  o : Any? ) {

        // A null o throws NullPointerException here, before the type check; an o that does not
        // implement interfaceClass throws IllegalArgumentException.
        if(!interfaceClass.isAssignableFrom(o!!.javaClass)){
            throw IllegalArgumentException("别瞎存，注意类型");
        }

        //放到缓存中就行了
        services[interfaceClass] = o;
    }




}
