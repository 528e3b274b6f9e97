/*
 * Receives the result of a native ad load: either the loaded data or a failure.
 */
package cn.fenvetix.pregnancytracker.intrface;

import cn.fenvetix.pregnancytracker.widget.NativeAdBroker;

public interface NativeAdBrokerListener {
	void adSucceededWithData(NativeAdBroker.NativeAdData data);
	void adFailed();
}
