/*
 * Converts the stored domain and policy data by loading all of it into memory and writing it back
 * out. convert first marks the policy manager as converting, then loads and installs the root
 * domain, all policy data and the import rules. It saves the tree, policy data, import rules and
 * metainfo inside one comm transaction. A loading, I/O or runtime failure aborts that transaction,
 * and the converting flag and the benchmark are reset however convert ends.
 */
package com.telteno.fsa.domain;

import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.common.util.Benchmark;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.autoreg.ImportRuleLoader;
import com.telteno.fsa.comm.CommManagerPrv;

import java.io.IOException;

/**
 * Domain database converter loads the Domain Database and Policy Database
 * and saves them again.
 *
 */
final class DomainDbConverter {

    /**
     * Benchmark key that brackets the whole conversion between start and finish.
     */
    private static final String BENCHMARK_CONVERT_DOMAIN_DB = "fsa.policydata.converting";

    private final FsaPrivateApi fsa;

    DomainDbConverter(FsaPrivateApi fsa) {
        this.fsa = fsa;
    }

    void convert() throws DomainDbConvertingException {
        fsa.getPolicyManagerPrv().setConverting(true);
        CommManagerPrv commManagerPrv = fsa.getCommManagerPrv();
        try {
            Benchmark.start(BENCHMARK_CONVERT_DOMAIN_DB);

            // The loader is kept after load because its root domain, its policy data and its
            // metainfo are all used later in this method.
            DomainDbLoader domainDbLoader = new DomainDbLoader(fsa, true);
            domainDbLoader.load();
            SuperDomain root = domainDbLoader.getRootDomain();
            fsa.getDomainManagerPrv().setRootDomain(root);
            // Policy data is initialised from the same loader and forced to load fully before the
            // transaction and any saving begin.
            fsa.getPolicyManagerPrv().initPolicyData(domainDbLoader);
            fsa.getPolicyManagerPrv().ensureAllPolicyDataLoaded();

            ImportRuleLoader importRuleLoader = new ImportRuleLoader(fsa); 
            importRuleLoader.load();

            // save everything in a single transaction
            commManagerPrv.startTransaction(
                                            16,
                                            new Object[]{"0"}, //$NON-NLS-1$
                                            null);
            DomainDbSaver domainDbSaver = new DomainDbSaver(fsa);
            // With no root, neither the tree nor the policy data is written, but the import rules
            // and metainfo are still saved and committed.
            if (root != null) {
                domainDbSaver.saveDomainTree(root);
                fsa.getPolicyManagerPrv().saveAllPolicyDataFiles(domainDbSaver, null);
            }
            importRuleLoader.save(null);

            domainDbSaver.saveMetainfo(domainDbLoader.getMetainfo());
            commManagerPrv.commitTransaction();
        } catch (DomainDbLoadingException ex) {
            commManagerPrv.abortTransaction();
            throw new DomainDbConvertingException(
                                                  ex.getMessage(),
                                                  ex,
                                                  ex.getLocalizedMessage());
        } catch (IOException ex) {
            commManagerPrv.abortTransaction();
            throw new DomainDbConvertingException(
                                                  ex.getMessage(),
                                                  ex,
                                                  ex.getLocalizedMessage());
        } catch (RuntimeException ex) {
            commManagerPrv.abortTransaction();
            throw ex;
        } catch (InterruptedException e) {
            throw new RuntimeException("DomainDbLoader could not be canceled");
        } finally {
            // Done in finally so the policy manager never stays in converting mode, whether
            // conversion succeeds or throws.
            fsa.getPolicyManagerPrv().setConverting(false);
            Benchmark.finish(BENCHMARK_CONVERT_DOMAIN_DB);
        }
    }
}
