/*
 * Walks the domain tree depth-first from the root, generates a policy file per group of hosts into
 * one reused byte buffer, and hands each file to the policy service between startDistribution and
 * finishDistribution, reporting progress to an observer. Hosts without overridden policies are
 * grouped by MIB version set and passed upward, so each group shares one file generated at the
 * nearest ancestor with overridden policies, or at the root. Any failure or interruption cancels
 * the service distribution, and cancel() may be called from another thread through a volatile flag
 * checked at each domain visit. The observer is told of completion with the outcome, and the
 * policy manager is marked distributed only after a successful run.
 */
package com.telteno.fsa.policy;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;
import NortaZo.TelteNo.mib.MIB;

import com.telteno.common.io.ByteArray;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.service.PolicyService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class PolicyDistributor {

    private final FsaPrivateApi fsa;
    /**
     * Built with 300 * 1024 (307200) bytes and reused for every file; it is cleared after each
     * hand-off, so file generation must stay on one thread.
     */
    private final ByteArray bpfOutput = new ByteArray(300 * 1024);
    private final PolicyFileGenerator generator;
    private final PolicyDistributionObserver observer;
    private final SuperDomain root;
    private final PolicyData policyData;
    private final List<MIB> enabledProductMIBs;
    private final PolicyService policyService;
    /**
     * Volatile so that a cancel() from another thread is seen by checkCanceled on the generating
     * thread.
     */
    private volatile boolean interrupted = false;

    PolicyDistributor(final FsaPrivateApi fsa,
            final PolicyFileGeneratorFactory generatorFactory,
            PolicyDistributionObserver observer,
            final PolicyData policyData) {
        // A null observer is replaced by the shared NullPolicyDistributionObserver instance, so
        // later observer calls need no null checks.
        if (observer == null) {
            observer = NullPolicyDistributionObserver.getInstance();
        }
        this.fsa = fsa;
        this.generator = generatorFactory.createPolicyFileGenerator();
        this.observer = observer;
        this.policyData = policyData;
        // The root domain, active product MIBs and policy service are fetched once here and used
        // for the whole run.
        this.root = fsa.getDomainManagerPrv().getRootDomain();
        this.enabledProductMIBs = fsa.getPolicyManagerPrv().getActiveProductMIBs();
        this.policyService = fsa.getCommManagerPrv().getPolicyService();
    }

    void distribute() throws PolicyExportException, InterruptedException {
        // Reported before the try, so if this call throws, no completed notification follows.
        observer.policyDistributionStarting(getHostCount());
        boolean success = false;
        try {
            this.policyService.startDistribution();
            observer.policyDistributionStarted();
            // The root passes null because it has no caller to collect hosts for; being
            // parentless, it generates files for every group that reaches it, so the returned map
            // is not needed.
            generatePolicyFiles(root, null);
            
            observer.policyDistributionCompleting();
            this.policyService.finishDistribution();
            success = true;
        } catch (InterruptedException ex) {
            this.policyService.cancelDistribution();
            throw ex;
        } catch (IOException ex) {
            this.policyService.cancelDistribution();
            throw new PolicyExportException(ex);
        } catch (PolicyExportException ex) {
            this.policyService.cancelDistribution();
            throw ex;
        } catch (RuntimeException ex) {
            this.policyService.cancelDistribution();
            throw ex;
        } finally {
            observer.policyDistributionCompleted(success);
        }
        // Reached only when no exception escaped the try, since every handler rethrows.
        this.fsa.getPolicyManagerPrv().setPolicyDistributed(true);
    }

    private int getHostCount() {
        return this.fsa.getDomainManagerPrv().getTotalHostCount();
    }

    /**
     * Hosts without overridden policies are collected per MIB version set
     * and passed up, so that they share a single policy file generated for
     * the nearest ancestor domain with overridden policies (or the root).
     */
    private Map<MibVersionSet, List<Host>> generatePolicyFiles(
            final Domain domain,
            Map<MibVersionSet, List<Host>> emptyPolicyHosts) throws
            IOException, PolicyExportException, InterruptedException {
        // Checked once per visited domain, so a cancel takes effect between domains rather than
        // inside a file generation.
        checkCanceled();
        if (domain instanceof SuperDomain) {
            SuperDomain parent = (SuperDomain) domain;
            Map<MibVersionSet, List<Host>> emptyPolicyHosts2 = null;
            {
                int i = parent.getChildCount();
                // Children are visited from last to first, and each child's returned map is fed
                // into the next call, so all children accumulate into one map.
                while (--i >= 0) {
                    emptyPolicyHosts2 = generatePolicyFiles(parent.getChildAt(i), emptyPolicyHosts2);
                }
            }
            // Null means no child contributed a host lacking its own overrides.
            if (emptyPolicyHosts2 != null) {
                // The root always generates, so no collected host can be left without a file.
                final boolean generatePolicies = (domain.getParent() == null || fsa.getPolicyManager().hasOverriddenPolicies(domain, policyData));
                if (generatePolicies) {
                    Iterator<Map.Entry<MibVersionSet, List<Host>>> hostsSets =
                        emptyPolicyHosts2.entrySet().iterator();
                    while (hostsSets.hasNext()) {
                        final Map.Entry<MibVersionSet, List<Host>> hostsSet =
                            hostsSets.next();
                        // The domain is what the observer sees, while the group's first host is
                        // passed as the policy source for the whole group.
                        generatePolicyFile(domain, hostsSet.getValue().get(0), hostsSet.getKey(),
                            hostsSet.getValue());
                    }
                } else {
                    // The map for the caller is created lazily, so it stays null when nothing has
                    // to be passed up.
                    if (emptyPolicyHosts == null) {
                        emptyPolicyHosts = new HashMap<MibVersionSet, List<Host>>();
                    }
                    Iterator<MibVersionSet> sets = emptyPolicyHosts2.keySet().iterator();
                    // A size counter drives the iterator; each child group is appended to the
                    // caller's list for an equal version set, which gets 10 spare slots when new.
                    int i = emptyPolicyHosts2.size();
                    while (--i >= 0) {
                        final MibVersionSet set = sets.next();
                        final List<Host> hostsList2 = emptyPolicyHosts2.get(set);
                        List<Host> hostsList = emptyPolicyHosts.get(set);
                        if (hostsList == null) {
                            hostsList = new ArrayList<Host>(hostsList2.size() + 10);
                            emptyPolicyHosts.put(set, hostsList);
                        }
                        hostsList.addAll(hostsList2);
                    }
                }
            }
        } else {
            // Any domain that is not a SuperDomain is cast to Host.
            final Host host = (Host) domain;
            final boolean generatePolicies = this.fsa.getPolicyManager().
                hasOverriddenPolicies(host, policyData);
            // A host with its own overrides gets its own file right away, as a one-element group.
            if (generatePolicies) {
                generatePolicyFile(host, host, new MibVersionSet(host, enabledProductMIBs,
                    fsa.getStatusManagerPrv()), Collections.singletonList(
                    host));
            } else {
                if (emptyPolicyHosts == null) {
                    emptyPolicyHosts = new HashMap<MibVersionSet, List<Host>>();
                }
                // Hosts whose version sets compare equal as map keys end up in the same list and
                // share a file.
                final MibVersionSet set = new MibVersionSet(host, enabledProductMIBs,
                    this.fsa.getStatusManagerPrv());
                List<Host> hostsList = emptyPolicyHosts.get(set);
                if (hostsList == null) {
                    // Sized to the parent's child count, the most hosts this level can add.
                    hostsList = new ArrayList<Host>(host.getParent().getChildCount());
                    emptyPolicyHosts.put(set, hostsList);
                }
                hostsList.add(host);
            }
        }
        return emptyPolicyHosts;
    }

    private void generatePolicyFile(final Domain reportedDomain,
            final Domain policySource,
            final MibVersionSet mibVersions, final List<Host> hostsSharingPolicy) throws
            PolicyExportException, InterruptedException, IOException {
        observer.policyDistributionProcessingDomain(reportedDomain);
        // The buffer is filled here and read back immediately below.
        generator.generate(bpfOutput, policySource, mibVersions,
            hostsSharingPolicy);
        this.policyService.addHostPolicy(hostsSharingPolicy.get(0), policySource,
                    bpfOutput.getBytes(), bpfOutput.getSize());
        // Cleared so the next file starts from an empty buffer.
        bpfOutput.clear();
        // The remaining hosts share the file already added for the first host.
        {
            // Counts down to index 1; for a group of 3, j takes 2 then 1, because index 0 already
            // received the bytes.
            int j = hostsSharingPolicy.size();
            while (--j > 0) {
                final Host host = hostsSharingPolicy.get(j);
                this.policyService.addHostPolicy(host, policySource, null, -1);
            }
        }
        // The count includes the first host.
        observer.policyDistributionDomainProcessed(reportedDomain, hostsSharingPolicy.size());
    }

    /**
     * The service is cancelled first; the generating thread then throws InterruptedException at
     * its next check, and its handler calls cancelDistribution again.
     */
    void cancel() {
        this.policyService.cancelDistribution();
        interrupted = true;
    }

    private void checkCanceled() throws InterruptedException {
        if (interrupted) {
            throw new InterruptedException();
        }
    }
}
