package net.melroro

import Of.D_2
import Of.w_2
import Uf.g_2

object RequestCopyInterceptor: w_2 {
    // Opens an exchange for the call and proceeds on a chain carrying it
    override fun intercept(chain: w_2.a_2): D_2 {
        // This cast throws ClassCastException for any chain that is not a g_2.
        val chain = chain as g_2
        val exchange = chain.d().s(chain)
        val newChain = chain.c(exchange = exchange)
        return newChain.a(chain.h())
    }
}
