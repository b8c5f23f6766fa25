package com.solrotia.gwtclient.GwtClient;

public interface OnScaleGestureListener {
	/**
	 * Responds to scaling events for a gesture in progress. 
	 * Reported by pointer motion.
	 * 
	 * @param detector The detector reporting the event - 
	 *               use this to retrieve extended info about event 
	 *               state.
	 *               
	 * @return Whether or not the detector should consider this event 
	 *               as handled. 
	 * 			     If an event was not handled, the detector 
	 *               will continue to 
	 *               accumulate movement until an event is handled. 
	 *               This can be useful if an application, 
	 *               for example, only wants to update 
	 *               scaling factors if the change is greater than 0.01.
	 */
	public boolean onScale(IBCScaleGestureDetector detector);

	/**
	 * Responds to the beginning of a scaling gesture. Reported by
	 * new pointers going down.
	 * 
	 * @param detector The detector reporting the event - use this to
	 *               retrieve extended info about event state.
	 * @return Whether or not the detector should continue recognizing 
	 *               this gesture. For example, if a gesture
	 * 			     is beginning with a focal point outside of a region 
	 *               where it makes sense, onScaleBegin() may return false 
	 *               to ignore the rest of the gesture.
	 */
	public boolean onScaleBegin(IBCScaleGestureDetector detector);

	/**
	 * Responds to the end of a scale gesture. Reported by
	 * existing pointers going up.
	 * 
	 * 
	 * @param detector The detector reporting the event - use 
	 *                 this to retrieve extended info about event state.
	 *               
	 */
	public void onScaleEnd(IBCScaleGestureDetector detector);
}
