package com.testin.agent.core;

import android.content.Context;

import com.testin.agent.model.BreadcrumbList;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// Shared state of the report agent: the app, its config, the breadcrumbs and the recorders.
public class AgentContext {
	/**
	 * The one instance is made with the class; only excludedThreadIds lives on it, all other state
	 * is static.
	 */
	private static final AgentContext INSTANCE = new AgentContext();
	public static Context appContext;
	public static AgentConfig config;
	/**
	 * Starts as an empty string rather than null.
	 */
	public static String currentPage = "";
	public static final BreadcrumbList breadcrumbs = new BreadcrumbList();
	public static final Recorder actionRecorder = new Recorder();
	public static final Recorder interactionRecorder = new Recorder();
	// Ids of the threads left out of a thread dump.
	public final Set<Long> excludedThreadIds = Collections.synchronizedSet(new HashSet<Long>());

	public static AgentContext getInstance() {
		return INSTANCE;
	}
}
