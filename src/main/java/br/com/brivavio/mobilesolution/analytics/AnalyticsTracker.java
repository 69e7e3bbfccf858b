/*
 * Declares an empty public class that holds no state or behavior.
 */
package br.com.brivavio.mobilesolution.analytics;

public class AnalyticsTracker {

}
