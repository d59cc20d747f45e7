package it.mediaset.lab.sdk.analytics;

/**
 * Interface that should be implemented
 * by all {@link AnalyticsEvent} that
 * are responsible for marking the <b>first</b>
 * and <b>last</b> step of a <b>flow event
 * sequence</b>.
 *
 * Clients can then implement their logic based on
 * actual state within the whole user flow and provide
 * correct information we demand them.
 *
 */
interface AnalyticsFlowEvent {

    /**
     * Used to mark the first event within a user flow.
     *
     * @param eventType {@link it.mediaset.lab.sdk.analytics.AnalyticsEvent} event type.
     * @return true if the event is the first of an event sequences, false otherwise.
     */
    boolean isFirst(String eventType);

    /**
     * Used to mark the last event within a user flow.
     *
     * @param eventType {@link it.mediaset.lab.sdk.analytics.AnalyticsEvent} event type.
     * @return true if the event is the last of an event sequences, false otherwise.
     */
    boolean isLast(String eventType);

}
