package com.telteno.fsa.comm.service;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;

import java.io.IOException;

/**
 * The interface for sending policy to hosts
 */
public interface PolicyService
{
	/**
	 * Instructs the policy service to prepare for the distribution.
	 * May be blocking.
	 */
	void startDistribution()
        throws IOException, InterruptedException;
	
	/**
	 * Declares the same checked exceptions as startDistribution, so callers must also handle
	 * interruption here.
	 */
	void finishDistribution()
        throws IOException, InterruptedException;

	/**
	 * Unlike start and finish, this declares no checked exceptions and so can be called from
	 * cleanup code without a try block.
	 */
	void cancelDistribution();

	/**
	 * Accept policy for a host.
	 * May be blocking.
	 */
	void addHostPolicy(Host host, Domain submitter, byte[] sys_policy, int policyVersion)
        throws IOException, InterruptedException;
	
	
	/**
	 * Interface fields are implicitly public static final; these strings are keys, so renaming one
	 * changes the key itself, not just the constant.
	 */
	public static final String BENCHMARK_START_DISTRIBUTION = "fsa.comm.service.policy.start_distribution";
	public static final String BENCHMARK_FINISH_DISTRIBUTION = "fsa.comm.service.policy.finish_distribution";
	public static final String BENCHMARK_ADD_HOSTS = "fsa.comm.service.policy.add_hosts";
	public static final String BENCHMARK_CREATE_HOSTS_ID = "fsa.comm.service.policy.create_host_id";
	public static final String BENCHMARK_DELETE_UNNECESSARY_FOLDERS = "fsa.comm.service.policy.delete_unnecessary_folders";
}
