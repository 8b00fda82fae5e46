package com.valrefen.rua.util

import com.valrefen.poilib.PoiDeviceProgressListener
import com.valrefen.poilib.PoiDeviceProgressMessage
import java.util.concurrent.Executors
import java.util.concurrent.RunnableScheduledFuture
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class RuaProgressHelper {

    /**
     * Runs one task at a time, so the poll, failure action and delayed message never overlap.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()

    private val lockObj = Any()

    private var currentTask: ScheduledFuture<*>? = null

    private var pendingFinalMessageTask: ScheduledFuture<*>? = null

    private var currentMessage: PoiDeviceProgressMessage = PoiDeviceProgressMessage.IDLE

    var progressListener: PoiDeviceProgressListener? = null

    fun getCurrentMessage(): PoiDeviceProgressMessage{
        return currentMessage
    }

    fun updateProgress(message: PoiDeviceProgressMessage) {
        // Update progress immediately for all messages except for the following:
        // APPROVED, DECLINED or CANCELLED. This way we create small delay after final messages before
        // we set IDLE as final state for progress UI element.
        when (message) {
            // Show another message and then go to IDLE state
            PoiDeviceProgressMessage.DECLINED, PoiDeviceProgressMessage.CANCELLED,
            PoiDeviceProgressMessage.APPROVED ->
                updateMessageWithDelay(message, PoiDeviceProgressMessage.IDLE)
            else -> updateMessage(message)
        }
    }

    /**
     * Nothing is shown or scheduled when no listener is set.
     */
    fun updateMessageWithDelay(message: PoiDeviceProgressMessage, afterMessage: PoiDeviceProgressMessage){
        // Step 1: Notify progress listener immediately
        val listener = progressListener ?: return
        synchronized(lockObj) {
            // updateMessage cancels any earlier task first, so an older delayed IDLE cannot
            // overwrite this message.
            updateMessage(message)
            currentMessage = message

            // Step 2: Initiate delay and after that notify user of next message
            currentTask = executor.schedule({

                synchronized(lockObj) {
                    // cancel(true) interrupts a running task, so a task that was cancelled while it
                    // waited for the lock skips its work here.
                    if (Thread.interrupted()) {
                        return@synchronized
                    }
                    currentMessage = afterMessage
                    listener.onProgressMessage(afterMessage)
                }

            }, 3, TimeUnit.SECONDS)
        }

    }

    private fun updateMessage(message: PoiDeviceProgressMessage){
        val progressListener = progressListener ?: return
        synchronized(lockObj) {
            cancelCurrentTask()
            currentMessage = message
            progressListener.onProgressMessage(message)
        }
    }

    //Runs [idleAction] every [seconds] seconds
    fun startIdlePoll(seconds: Long, idleAction: () -> Unit){
            synchronized(lockObj) {
                // The delayed final message is kept here, so starting the poll does not drop it,
                // and cancelCurrentTask still cancels both.
                if (pendingFinalMessageTask == null && (currentTask as? RunnableScheduledFuture<*>)?.isPeriodic != true) {
                    pendingFinalMessageTask = currentTask
                } else {
                    currentTask?.cancel(true)
                }
                // The first run is immediate, and each later run starts `seconds` after the
                // previous one finishes.
                currentTask = executor.scheduleWithFixedDelay({
                    synchronized(lockObj) {
                        if (Thread.interrupted()) {
                            return@synchronized
                        }
                        idleAction()
                    }
                }, 0, seconds, TimeUnit.SECONDS)
            }
    }

    fun setPendingFailureAction(delayInSeconds: Long, failureAction: () -> Unit){
        synchronized(lockObj){
            cancelCurrentTask()
            // This replaces any poll or pending final message, which were cancelled just before.
            currentTask = executor.schedule(Runnable { failureAction() },
                    delayInSeconds, TimeUnit.SECONDS)
        }
    }

    // This should be called to clear scheduled tasks.
    fun cancelScheduledJobs(){
        //we need to make sure to lock the object while we cancel the task to prevent
        // new jobs from appearing after we cancel current jobs.
        synchronized(lockObj) {
            cancelCurrentTask()
        }
    }

    private fun cancelCurrentTask(){
        pendingFinalMessageTask?.cancel(true)
        pendingFinalMessageTask = null

        currentTask?.cancel(true)
        currentTask = null
    }

}
