package app.trace

object Trace {

    /**
     * Starts a trace section with the given name.
     */
    @JvmStatic
    fun beginSection(name: String) = getDelegate().beginSection(name)

    /**
     * Ends the most recently started trace section.
     */
    @JvmStatic
    fun endSection() = getDelegate().endSection()

    /** A NoOp handle */
    @JvmField
    val noOp: TraceHandle = NoOpTraceHandle()

    /** Marker type for trace handles. */
    interface TraceHandle

    private class NoOpTraceHandle : TraceHandle

    private var delegate: TraceDelegate? = null

    /**
     * Creates the default delegate on first use and keeps it for every later call.
     */
    private fun getDelegate(): TraceDelegate = delegate ?: synchronized(Trace::class.java) {
        DefaultTraceDelegate().also { delegate = it }
    }

    interface TraceDelegate {

        /**
         * Checks whether the tracing state is enabled.
         */
        fun isTracing(): Boolean

        /**
         * Begins a section with the given name.
         */
        fun beginSection(sectionName: String)

        /**
         * Ends the current section.
         */
        fun endSection()
    }

    /**
     * Asks the current delegate, which is created on first use if none is set yet.
     */
    @JvmStatic
    fun isEnabled() = getDelegate().isTracing()
}
