/*
 * Builds new signed distribution packages from installation packages for a set of product
 * versions. First it picks which packages serve the products and narrows them to the smallest
 * covering set. Each package's installation or uninstallation wizard then accepts or refuses the
 * operation, and the accepted packages are rewritten on a background thread. The constructors run
 * the whole process, so a caller only reads getResult afterwards. Selection goes through
 * packagesSelection and the cover search (findMaximalCommonPackageAlg, allVariants, checkAlg,
 * choiceVariant); then step2 chains loadWizards, startRepack and getRepackingResult. The size
 * counter, the cached Signature and the wizardsError and repackResults maps carry state between
 * these stages.
 */
package com.telteno.fsa.product;

import com.telteno.common.io.ByteArray;
import com.telteno.common.util.Benchmark;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.Pattern;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.zip.FZipOutputStream;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.comm.PackageEntry;
import com.telteno.fsa.comm.PackageLocation;
import com.telteno.fsa.extension.InstallationExtension;
import com.telteno.fsa.extension.StartException;
import com.telteno.fsa.message.Message;

import java.awt.Cursor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;

public final class ProductRepacker {

	/**
	 * Passed as the first argument to addMessage when a repack fails, together with the
	 * original-package message groups.
	 */
	static final String LOG_FILE_NAME = "ProductRepacker";
    /**
     * Benchmark key started at the top of every repack call and finished in its finally block, so
     * each repack is timed whether it succeeds or fails.
     */
    private static final String BENCHMARK_PRODUCT_REPACK = "fsa.product.repack";

    private final FsaPrivateApi	 fsa;
    /**
     * Admin signing Signature, fetched from the session manager on first use in generateDFS and
     * then reused for every later package.
     */
    private Signature signature	= null;
    /**
     * Operation type handed to each InstallationOperationImpl; 1 selects the UninstallationWizard
     * and UninstallationFiles headers, any other value the installation ones.
     */
    private final int			 type;
    /**
     * Running byte total of the entries chosen in getFilesToRepack plus the anonymous policy size;
     * copyFilesToPackage uses it as the progress maximum. It is only ever added to, so it
     * accumulates over all packages of one repacker.
     */
    private       int			 size			= 0;
    /**
     * Export target file; when null, each repacked package is written to a newly named server
     * package location instead.
     */
    private       File			 exportedPackage= null;
    /**
     * Value returned by getResult: a result and a package ID per product version, or two nulls
     * when the unsigned-package prompt is declined. It stays empty if selection throws or if the
     * existing packages cannot be enumerated.
     */
    private		  List			 results		= new ArrayList();
    /**
     * Maps a package to the Throwable that stopped its wizard; getRepackingResult uses and removes
     * an entry when that package has no repack outcome.
     */
    private final Map			 wizardsError	= new HashMap();
    /**
     * Shallow copy of the selected package map, taken before required products are added; the
     * product lists inside are the same objects, so those additions show up here too.
     */
    private       Map			 repackResults	= new HashMap();

    /**
     * Requested product versions; their iteration order fixes the order of the result list.
     */
    private final Collection<ProductVersionImpl> productVersions;
    /**
     * Platforms that every chosen package must support; it stays null in the second constructor,
     * which turns the platform filter off.
     */
    private Set     platforms;

	// anonymous policy fields
	private ByteArray bpf;
	/**
	 * Jar entry name under which writeAnonymousPolicy stores bpf.
	 */
	private String anonymousPolicyFileEntry;
	/**
	 * Passed to InstallationOperationImpl only when bpf is non-null.
	 */
	private String anonymousPolicyFileEntryRIW;

	// reboot options field
	private final boolean rebootPerformedExternally;

	/**
	 * Shared with RepackingThread, which reports progress through it and disposes it once every
	 * package has been attempted.
	 */
	private final RepackingProgressMonitor progressMonitor;

    /**
     * Runs the whole process for a set of product versions: it keeps packages that support all the
     * given platforms, narrows them to a small covering set, then repacks. Any failure other than
     * ThreadDeath is only logged and leaves results empty.
     */
    public ProductRepacker(FsaPrivateApi fsa,
						   int type,
						   Collection<ProductVersionImpl> products,
						   Set platforms,
						   boolean isPolicyBasedInstallation,
						   RepackingProgressMonitor progressMonitor) {

    	this.fsa = fsa;
        this.type = type;
        this.platforms = platforms;
        this.productVersions = products;
        this.rebootPerformedExternally = false;
		this.progressMonitor = progressMonitor;

        try {
            // getInstallationPackages applies the platform filter; packagesSelection asks about
            // unsigned packages and reduces the sorted list to a covering set.
            Map selectedPackages	= packagesSelection(getInstallationPackages());
            // Copied before required products are added, but because the lists are shared, the
            // copy still sees those additions.
            repackResults			= new HashMap(selectedPackages);

            // 1 is the uninstallation operation type
            if (type != 1)
				addRequiredProductVersion(selectedPackages);

			step2( selectedPackages, isPolicyBasedInstallation);
        }
        catch (ThreadDeath e) {
			throw e;
        }
        catch (Throwable e) {
			ErrorLog.log(e);
        }

    }

    /**
     * Repacks one given package for the given products, optionally into an exported file, with
     * anonymous policy data and an external-reboot flag. It does no platform filtering, cover
     * search or required-product expansion; the package map holds only this package.
     */
    public ProductRepacker(FsaPrivateApi fsa,
    		               int            type,
    		               InstallationPackage installationPackage,
    		               Collection<ProductVersionImpl> products,
    		               File                exportedPackage,
    		               boolean            showConfirmation,
    		               ByteArray          bpf,
    		               String             anonymousPolicyFileEntry,
    		               String             anonymousPolicyFileEntryRIW,
						   boolean            rebootPerformedExternally,
						   RepackingProgressMonitor progressMonitor) {

    	this.fsa = fsa;
        this.type = type;
		this.exportedPackage = exportedPackage;
		this.productVersions = products;

		this.bpf = bpf;
		this.anonymousPolicyFileEntry   = anonymousPolicyFileEntry;
		this.anonymousPolicyFileEntryRIW = anonymousPolicyFileEntryRIW;

		this.rebootPerformedExternally = rebootPerformedExternally;
		this.progressMonitor = progressMonitor;

        Map selectedPackages	= new HashMap();
        // The single package maps to the whole product collection.
        selectedPackages.put(installationPackage, this.productVersions);
        repackResults			= new HashMap(selectedPackages);

		// status 2 marks an unsigned package
		String resourcesNO = ResourceUtils.getResourceString("no");
		// The prompt appears only when showConfirmation is set and the package is unsigned. Only
		// the yes answer, which equals OK_OPTION, goes on to repack.
		if (showConfirmation &&
			installationPackage.getStatusID() == InstallationPackage.UNSIGNED_STATUS &&
			fsa.getGUIManagerPrv().showOptionDialog(ResourceUtils.getResourceString("confirmationAboutUseUnsignedPackages", new Object[] { installationPackage.getName() }),
													JOptionPane.YES_NO_OPTION,
													JOptionPane.QUESTION_MESSAGE,
													null,
													new Object[] { ResourceUtils.getResourceString("yes"),
																resourcesNO },
													resourcesNO) != JOptionPane.OK_OPTION) {
			// Two nulls mirror the result-and-ID pair layout that getRepackingResult produces,
			// meaning no outcome.
			results = new ArrayList();
			results.add(null);
			results.add(null);
		} else {
			// Policy-based installation is always false on this path.
			step2(selectedPackages, false);
		}
	}

     /**
      * True when every requested platform in pl matches at least one platform the package lists,
      * tested as requested.matches(listed); an empty pl yields true.
      */
     private boolean containsAllPlatforms(List platforms, Set pl) {
        Iterator iter = pl.iterator();
        while (iter.hasNext()) {
            Platform platform = (Platform)iter.next();
            boolean contains  = false;
            for (int i=platforms.size(); --i>=0;) {
                Platform pl1 = (Platform)platforms.get(i);
                if (platform.matches(pl1)) {
                    contains = true;
                    break;
                }
            }
            if (contains == false) return false;
        }
        return true;
    }

    /**
     * Gathers each distinct package of any requested product version whose platform list covers
     * this.platforms, and returns them sorted. A package shared by several versions appears once
     * because the map is keyed by package.
     */
    private List getInstallationPackages() {
        Map packages = new HashMap();
        Iterator piter = productVersions.iterator();
        while (piter.hasNext()) {
            ProductVersionImpl pv = (ProductVersionImpl)piter.next();
            Iterator pviter = pv.getInstallationPackages().iterator();
            while (pviter.hasNext()) {
                InstallationPackage ipack = (InstallationPackage)pviter.next();
                List platforms = ipack.getPlatforms(pv.getCodeName());
                if (this.platforms == null || containsAllPlatforms(platforms, this.platforms)) {
                    if (packages.get(ipack) == null) {
                        packages.put(ipack, new Integer(0));
                    }
                    int size = ((Integer)packages.get(ipack)).intValue();
                    packages.put(ipack, new Integer(size));
                }
            }
        }
        List list = new ArrayList(packages.keySet());

		// Sorts ascending by the stored count, then by the difference of getSize; if getSize
		// throws, the first package compares as greater. Example: with equal counts and sizes 300
		// and 100, the difference is 200, so the 100-byte package sorts first.
		Collections.sort(list, new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				InstallationPackage ip1 = (InstallationPackage)o1;
				InstallationPackage ip2 = (InstallationPackage)o2;
				int num1   = ((Integer)packages.get(ip1)).intValue();
				int num2   = ((Integer)packages.get(ip2)).intValue();

				if (num1  > num2)
					return 1;

				if (num1 == num2) {
					try {
						return (int)(ip1.getSize() - ip2.getSize());
					}
					catch (IOException ex) {
						return 1;
					}
				}

				return -1;
			}
		});

        return list;
    }

    /** Method that recognizes packages that must be included in installation packets
    * @param ips - list of installation packages
    * @return Map, where in key is InstallationPackage and in value -
    * list of the ProductVersion that must be installed by that InstallationPackage.
    */
    private Map packagesSelection(List ips) {                               //1.2.2. Расчитываем пакеты
        // Working copy from which every product served by some accepted package is removed; the
        // products left in it are reported as not included.
        List productVersionsCloneTwo = new ArrayList(productVersions);
        Map packages = new HashMap();
        // With no products, no package is examined and the map stays empty.
        if (productVersions.size() > 0) {
            Iterator iterator = ips.iterator();
            while (iterator.hasNext()) {
                InstallationPackage installationPackage = (InstallationPackage)iterator.next();

				// status 2 marks an unsigned package
				String resourcesNO = ResourceUtils.getResourceString("no");
				// Each unsigned package (UNSIGNED_STATUS) is confirmed separately. Declining skips it, so
				// its products can end up reported below as not included.
				if (installationPackage.getStatusID() == InstallationPackage.UNSIGNED_STATUS &&
					fsa.getGUIManagerPrv().showOptionDialog(ResourceUtils.getResourceString("confirmationAboutUseUnsignedPackages", new Object[] { installationPackage.getName() }),
															JOptionPane.YES_NO_OPTION,
															JOptionPane.QUESTION_MESSAGE,
															null,
															new Object[] { ResourceUtils.getResourceString("yes"),
																		resourcesNO },
															resourcesNO) != JOptionPane.OK_OPTION) {

					continue;
				}

				Iterator productIterator = productVersions.iterator();
				while (productIterator.hasNext()) {
					ProductVersionImpl pv = (ProductVersionImpl)productIterator.next();
					// A product can be listed under several packages; the cover search later
					// chooses among them.
					if (pv.hasInstallationPackage(installationPackage)) {
						if (packages.get(installationPackage) == null) {
							packages.put(installationPackage, new ArrayList());
						}
						((List)packages.get(installationPackage)).add(pv);
						// remove does nothing once the product was already removed through an
						// earlier package.
						productVersionsCloneTwo.remove(pv);
					}
				}
			}
		}
		if (productVersionsCloneTwo.size() > 0) {
			for (int i = 0; i < productVersionsCloneTwo.size(); i++) {
				ProductVersionImpl pv = (ProductVersionImpl)productVersionsCloneTwo.get(i);
				// One error message per uncovered product, carrying a localized text and an
				// English default text.
				fsa.getMessageManagerPrv().addMessage(ProductManagerPrv.INSTALLATION_PACKAGES_MESSAGE_GROUP,
															new Message(Message.ERROR,
																		ResourceUtils.getResourceString("confirmationAboutUnincludedProduct",
																										new Object[] { pv.getProductName(),
																													   pv.getVersion()}),
																		ResourceUtils.getDefaultResourceString("confirmationAboutUnincludedProduct",												//In default language (English) set a message
																										new Object[] { pv.getProductName(),
																													   pv.getVersion()})
																		));
			}
		}
		// Coverage is measured against all requested products, including uncovered ones. So with
		// any uncovered product no variant reaches full coverage, and the unreduced map is
		// returned.
		packages = findMaximalCommonPackageAlg(packages, new ArrayList(productVersions));                   //1.2.3 Алгоритм расчета пакетов

		return packages;
	}

    /** Method adds to packages parameter the ProductVersion
	* that are connects with elements of packages parameter.
	* @param packages - Map, where in key are InstallationPackage and in value - list the ProductVersion
	*/
	private void addRequiredProductVersion(Map packages) {
        Iterator i= packages.keySet().iterator();
        while (i.hasNext()) {
			InstallationPackage ip = (InstallationPackage)i.next();
            List pvList = (List)packages.get(ip);

            // The loop bound is re-read on each pass, so versions appended below are visited too
            // and their own requirements are pulled in, giving the transitive closure within this
            // package.
            for (int j= 0; j < pvList.size(); j++) {
                ProductVersionImpl pv = (ProductVersionImpl)pvList.get(j);
                // Required names are looked up per package, and each one is resolved to that
                // product's version inside the same package.
                Iterator i2 = pv.getRequiredProductNameSet(ip).iterator();
                while (i2.hasNext()) {
                    String hash    = (String)i2.next();
                    ProductVersionImpl new_pv =
                        fsa.getProductManagerPrv().getProduct(hash).getProductVersion(ip);

                    // we would not duplicate ProductVersion
                    if (pvList.indexOf(new_pv) == -1) {
                        pvList.add(new_pv);
                    }
                }

            }
        }
    }

	/**
	 * Runs the repack stage: it lists the existing distribution packages for naming, loads the
	 * wizards, repacks on a thread and builds the results. If listing fails, an error is posted
	 * and results keep their previous value.
	 */
	private void step2(Map packages, boolean isPolicyBasedInstallation)
	{
		List list = new ArrayList();

		try
		{
			// The collected locations are the same kind 3 that RepackingThread uses to create new
			// packages; getNextPackageName checks new names against them.
			Enumeration installationPacks =
				fsa.getCommManagerPrv().enumeratePackages(3, null);

			while (installationPacks.hasMoreElements()) {
				PackageLocation pl = (PackageLocation)installationPacks.nextElement();
				list.add(pl);
			}
		}
		catch (IOException ex)
		{
				fsa.getMessageManagerPrv().addMessage(
						ProductManagerPrv.INSTALLATION_PACKAGES_MESSAGE_GROUP,
						new Message(Message.ERROR, ResourceUtils.getResourceString("cannotEmumerateDistributionPackages", new Object[] { ex }),
							ResourceUtils.getDefaultResourceString("cannotEmumerateDistributionPackages", new Object[] { ex }))
						);
				return;
		}

		try
		{
			Map wizards = loadWizards( packages, isPolicyBasedInstallation );	//1.2. Расчитываем установочные пакеты

			Map repacksResult = startRepack(wizards, list);               //1.3. Перепаковываем установочные пакеты

			results = getRepackingResult(repacksResult);						//1.4. Результаты перепаковки
		}
		catch (Throwable e)
		{
			ErrorLog.log(e);
		}
	}

    /** Method returns results of the packages repack.
    * @return list of results
    */
    public List getResult() {
        return results;
    }

    /** Method returns Map of pairs, where in key - InstallationPackage and in value - list of the ProductVersion.
    * InstallationPackage must be included in installation packet.
    * @return the Map
    */
    private Map findMaximalCommonPackageAlg(
        Map sel,
        List allPV) {

        // keySet and values of the same unmodified HashMap iterate in matching order, so index i
        // of ips and index i of product belong to one entry.
        List ips = new ArrayList(sel.keySet());
        List product = new ArrayList(sel.values());
        List ipsNew	 = new ArrayList();
        List productNew = new ArrayList();
        // Drops a package whose product list is contained in a later package's list when it is not
        // smaller than that package. Example: P1 serves {A} with temp size 80 and a later P2
        // serves {A, B} with 50, so P1 is dropped. Only later indices are compared.
        for (int i = 0; i < product.size(); i++) {
			if (!isIntersection(i, ips, product)) {
				ipsNew.add(ips.get(i));
				productNew.add(product.get(i));
			}
		}

      	// k bounds how many packages one variant may hold.
      	int k = 1;
        // first try variants of a single package
        Map allVariants = new HashMap();
        allVariants (allVariants, new HashMap(), ipsNew, productNew, allPV, k);
        int size = allPV.size();
        // choiceVariant returns null when no single package covers every product, and that
        // triggers the wider search below.
        Map rets = choiceVariant(allVariants, size);
        if (rets != null) return rets;

        // then combinations of up to six packages
        allVariants = new HashMap();
        // Allows up to six packages per variant; a variant that already covers everything is not
        // extended further.
        allVariants (allVariants, new HashMap(), ipsNew, productNew, allPV, 6);
        rets = choiceVariant(allVariants, size);
        if (rets != null) return rets;

        // No combination covers all products, so the selection is returned unchanged.
        return sel;
	}

	/**
	 * True when some package after index k serves a superset of k's products and is no larger by
	 * getTempSize. Equal sizes count, so of two identical entries the earlier one is dropped.
	 */
	private boolean isIntersection(int k, List ips, List product) {
		List sim = (List)product.get(k);
		InstallationPackage ip = (InstallationPackage)ips.get(k);
		for (int i = k+1; i < product.size(); i++) {
			List current = (List)product.get(i);
			if (current.containsAll(sim)) {
				InstallationPackage currentIp = (InstallationPackage)ips.get(i);
				if (ip.getTempSize() >= currentIp.getTempSize()) return true;
			}
		}
		return false;
	}

	/**
	 * Keeps only the variants that cover every product (count equals size). Among them it picks
	 * the fewest packages, breaking ties by the smallest positive total getTempSize, and returns
	 * null if none qualifies. Example: {P3} totalling 50 and {P1, P2} totalling 40 both cover all,
	 * and {P3} wins on package count.
	 */
	private Map choiceVariant(Map allVariants, int size) {
   		List list = new ArrayList();
	    Iterator iterator = allVariants.keySet().iterator();
	    while (iterator.hasNext()) {
			Map hash = (HashMap)iterator.next();
   			int x = ((Integer)allVariants.get(hash)).intValue();
   			// Variants are collected first and removed afterwards, because removing from the key
   			// set while iterating it would break the iterator.
   			if (x < size) list.add(hash);
		}
		for (Object hash : list) {
            allVariants.remove(hash);
   		}
	    Map rets = null;
		long len = 0;
		boolean first = true;
		int countPackage = 0;
	    iterator = allVariants.keySet().iterator();
	    while (iterator.hasNext()) {
            Map hash = (HashMap)iterator.next();
            int tempCountPackage = hash.size();
            long temp = getProductLength(hash);
            // The first variant seeds the best choice; the same variant then passes the tie test
            // below against itself, which leaves the choice unchanged.
            if (first) {
                countPackage = tempCountPackage;
                len = temp;
                rets = hash;
            }
            if (countPackage > tempCountPackage) {
                rets = hash;
                len = temp;
            } else if (countPackage == tempCountPackage &&
                       temp > 0 &&
                       len >= temp) {
                len = temp;
                rets = hash;
            }
            if (first) {
                first = false;
            }
        }
	return rets;
    }

    /**
     * Sums getTempSize over the variant's packages; this is the measure that choiceVariant
     * minimises on ties.
     */
    private long getProductLength(Map hash) {
        long size = 0;
		Iterator iterator = hash.keySet().iterator();
		while (iterator.hasNext()) {
			InstallationPackage ip = (InstallationPackage)iterator.next();
			long tempSize = ip.getTempSize();
			size += tempSize;
		}
        return size;
	}

	/**
	 * Enumerates variants depth-first: for each remaining package it adds that package, records
	 * the variant through checkAlg and recurses on the other packages while k allows. Variants are
	 * map keys, so the same set reached in a different order lands on one entry. A variant that
	 * already covers all products is not extended, since more packages cannot raise its count.
	 */
	private void allVariants (Map allVariants, Map currentVariant, List ip, List product, List allPV, int k) {

		for (int i = 0; i < ip.size(); i++) {
			// The package is added to currentVariant and removed again after its branch, which
			// restores the caller's map.
			currentVariant.put(ip.get(i), product.get(i));

			List ipClone = new ArrayList(ip);
			ipClone.remove(i);
			List productClone = new ArrayList(product);
			productClone.remove(i);

			// The clone is what is stored as a key in allVariants and passed down the recursion.
			Map currentVariantClone = new HashMap(currentVariant);
		    if (checkAlg(allVariants, currentVariantClone, allPV)) {
				currentVariant.remove(ip.get(i));
			} else {
				// Recursion stops when k reaches 1, so with k = 6 a variant holds at most six
				// packages.
				if (k - 1 > 0) allVariants(allVariants, currentVariantClone, ipClone, productClone, allPV, k - 1);
				currentVariant.remove(ip.get(i));
			}
		}
	}

    /**
     * Records in allVariants how many entries of allPV the variant's packages serve together, and
     * reports whether that is all of them. Example: packages serving {A, B} and {B, C} with allPV
     * [A, B, C] give 3 and return true.
     */
    private boolean checkAlg (Map allVariants, Map currentVariant, List allPV) {

		Set obj = new HashSet();

		Iterator iterator = currentVariant.keySet().iterator();
		while (iterator.hasNext()) {
			Object key = iterator.next();
		    Object object = currentVariant.get(key);
			List vec = (List)object;

			for (int i = 0; i < vec.size(); i++) {
				ProductVersionImpl pv = (ProductVersionImpl)vec.get(i);

				if ( ! obj.contains(pv) ) {
					obj.add(pv);
				}
			}
		}

        int k = 0;
		for (int i = 0; i < allPV.size(); i++) {
			ProductVersionImpl pv = (ProductVersionImpl)allPV.get(i);
			if (obj.contains(pv)) k++;
		}
		Integer in = new Integer(k);
		allVariants.put(currentVariant, in);
		if (k == allPV.size()) return true;
		else return false;
	}

    /**
     * Builds one InstallationOperationImpl per selected package and keeps it only if the package's
     * wizard accepts it. Packages whose wizard fails or refuses are left out, and their errors
     * stay in wizardsError.
     */
    private Map loadWizards(Map packages, boolean isPolicyBasedInstallation)
	{
        Map wizardsRezult = new HashMap();														// Map - for loadWizard data

		Iterator iterator = packages.keySet().iterator();
		while (iterator.hasNext()) {
			List<ProductVersion> advertisedProducts = new ArrayList<ProductVersion>();
			InstallationPackage ip = (InstallationPackage)iterator.next();

			// This local variable shadows the field: it holds the products chosen for this
			// package, which become the advertised products.
			Collection<ProductVersionImpl> productVersions = (Collection)packages.get(ip);

			for (ProductVersionImpl prVer : productVersions) {
				// A version shared between packages is re-bound on each pass, so it ends up bound
				// to the last package processed.
				prVer.setInstallationPackage(ip);
				advertisedProducts.add(prVer);
			}

			// The operation also receives every version the product manager knows for this
			// package, not only the chosen ones.
			Set productVersionSet =
				fsa.getProductManagerPrv().getProductVersions(ip);

			List installationPackageProductList = new ArrayList();
			Iterator it = productVersionSet.iterator();
			while (it.hasNext())
			{
				ProductVersionImpl pv = (ProductVersionImpl)it.next();
				pv.setInstallationPackage(ip);
				installationPackageProductList.add(pv);
			}

			// The RIW entry name goes to the operation only when policy content is present.
			InstallationOperationImpl operation =
				new InstallationOperationImpl(((InstallationPackageLocation)
					ip.getPackageLocation()).getPackageLocation(), ip.getPackageID(),
					installationPackageProductList,
					advertisedProducts, type,
					isPolicyBasedInstallation,
					bpf != null ? anonymousPolicyFileEntryRIW : null,
					rebootPerformedExternally);

            if (loadWizard( operation, ip ) == true) {
                wizardsRezult.put(ip,operation);
            }
		}

		return wizardsRezult;
	}

    /**
     * Loads the package's wizard extension and lets it accept or refuse the operation. It returns
     * true without a wizard when the header names no class or class path. A package with no
     * FormatVersion header is rejected as unsupported.
     */
    private boolean loadWizard( InstallationOperation installOper,
								InstallationPackage ip )
	{
		ClassLoader classLoader	= null;
		String sectionType = null;

		if (type == 1)
			sectionType = "UninstallationWizard";
		else
			sectionType = "InstallationWizard";

		// Captured before the try so the finally block can always restore it, including after the
		// early return.
		Cursor oldCursor =
			fsa.getGUIManagerPrv().getMainWindow().getCursor();

		try
		{
			// Thrown here and caught below, so an unsupported package only records its error and
			// returns false.
			if (ip.getHeaderEntry("General", "FormatVersion") == null) {
				throw new JarVerificationException(ResourceUtils.getDefaultResourceString("unsupportablePackageVersion", new Object[] { ip.getName() }),
												   ResourceUtils.getResourceString("unsupportablePackageVersion", new Object[] { ip.getName() }));
			}

			String				extensionClassName	= ip.getHeaderEntry(sectionType, "ClassName");
			String				extensionClassPath	= ip.getHeaderEntry(sectionType, "ClassPath");
			InstallationExtension	instWizard			= null;

			if (extensionClassName == null || extensionClassPath == null)
			{
				return true;
			}

			fsa.getGUIManagerPrv().getMainWindow().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// The class loader receives wizardsError, the same map that the finally block reads
			// for this package.
			classLoader = new ExtensionClassLoader(fsa, ip, wizardsError, type);    //2.1.1. Загрузка установочных мастеров

			instWizard = (InstallationExtension)fsa.getProductManagerPrv().
				loadInstallationExtension(classLoader, extensionClassName);

			// Restored before control passes to the wizard; the finally block restores it again.
			fsa.getGUIManagerPrv().getMainWindow().setCursor(oldCursor);
			// The wizard's answer decides whether this package is repacked.
			return instWizard.installationOperationStarted(installOper);
		}
		catch(StartException e)
		{
				wizardsError.put(ip, e);
				ErrorLog.log(e);
				return false;
		}
		catch(IOException e)
		{
			wizardsError.put(ip, e);
			return false;
		}
		catch(JarVerificationException ex)
		{
			wizardsError.put(ip, ex);
			return false;
		}
		catch (ThreadDeath e) {
			throw e;
		}
		catch (Throwable e)
		{
			wizardsError.put(ip, e);
			ErrorLog.log(e);
			return false;
		}
		finally
		{
			fsa.getGUIManagerPrv().getMainWindow().setCursor(oldCursor);
			// Any error stored for ip at this point causes a posted message and, when a loader was
			// created, its exception trace.
			Throwable ex = (Throwable)wizardsError.get(ip);

			if (ex != null)
			{
				fsa.getMessageManagerPrv().addMessage(
						ProductManagerPrv.INSTALLATION_PACKAGES_MESSAGE_GROUP,
						new Message(Message.ERROR, ResourceUtils.getResourceString("cannotLoadInstallationWizard", new Object[] { ex }),
							ResourceUtils.getDefaultResourceString("cannotLoadInstallationWizard", new Object[] { ex }))
						);

				if (classLoader != null) {
					if (classLoader instanceof ExtensionClassLoader) ((ExtensionClassLoader)classLoader).traceExceptions();
				}
			}

			classLoader = null;
		}
    }

    /**
     * Returns the path prefixes of the files to copy. For each product, its InstallationFiles or
     * UninstallationFiles header entry is split on commas, trimmed, and backslashes become
     * slashes. Example: Bin\App, lib\ becomes Bin/App and lib/. Case is kept here;
     * getFilesToRepack lowercases both sides when comparing.
     */
    private List getInstFiles (Collection products, InstallationPackage ip) {
      	String headerType;

		if (type == 1)
			headerType = "UninstallationFiles";
		else
			headerType = "InstallationFiles";

       	Iterator iterator = products.iterator();
        List instTypes = new ArrayList ();

        while (iterator.hasNext()) {
          	Object el = iterator.next();
          	ProductVersionImpl productVersion = (ProductVersionImpl)el;
          	String codeName =  productVersion.getCodeName();
		  	String headerEntry = ip.getHeaderEntry(codeName, headerType);

            headerEntry = replaceBackslash(headerEntry);

          	StringTokenizer st = new StringTokenizer(headerEntry, ",");
            while (st.hasMoreTokens()) {
              	instTypes.add(st.nextToken().trim());
            }
        }
        return instTypes;
    }

	/**
	 * Returns lowercased patterns of files that must not be copied. These are the package's
	 * deletable-file entries for products not being installed, plus the component files of
	 * components that are not kept. Entries for installed products and kept components are removed
	 * from the maps, so whatever remains is deletable.
	 */
	private List getDeletableFiles (Collection products,
									InstallationPackage ip,
									InstallationOperationImpl installOperation)
    {
		Map deletableFiles = ip.getDeletableFiles();
		List deletableFilesList = new ArrayList();
		Iterator iterator = products.iterator();

		while (iterator.hasNext()) {
			ProductVersionImpl productVersion = (ProductVersionImpl)iterator.next();
			String codeName =  productVersion.getCodeName();

			if (deletableFiles.get(codeName) != null) {
				deletableFiles.remove(codeName);
			}
		}

		iterator = deletableFiles.values().iterator();
		while (iterator.hasNext()) {
			StringTokenizer st = new StringTokenizer((String)iterator.next(), ",");

			while (st.hasMoreTokens()) {
				String temp = st.nextToken().trim().toLowerCase(Locale.ENGLISH);
				deletableFilesList.add(replaceBackslash(temp));
			}
		}

		Map deletableComponentsFiles = ip.getDeletableComponentFiles();
		List deletableComponentsFilesList = new ArrayList();
		iterator = products.iterator();

		while (iterator.hasNext()) {
			ProductVersionImpl productVersion =
				(ProductVersionImpl)iterator.next();

			if (productVersion.getAvailableProductComponents() != null)
			{
				Iterator componentIterator =
					productVersion.getAvailableProductComponents().iterator();

				while (componentIterator.hasNext())
				{
					ProductComponent comp =
						(ProductComponent)componentIterator.next();

					Collection removeComponents =
						installOperation.getProductComponentsToRemove();


					// A component counts as kept only when a removal collection exists and does
					// not contain it. With a null collection nothing is removed from the map, so
					// all component files stay deletable.
					if (removeComponents != null &&
						!removeComponents.contains(comp))
					{
						String codeName = comp.getName();
						if (deletableComponentsFiles.get(codeName) != null)
						{
							deletableComponentsFiles.remove(codeName);
						}
					}
				}
			}
		}

		iterator = deletableComponentsFiles.values().iterator();
		while (iterator.hasNext()) {
			StringTokenizer st = new StringTokenizer((String)iterator.next(), ",");

			while (st.hasMoreTokens()) {
				String temp = st.nextToken().trim().toLowerCase(Locale.ENGLISH);
				deletableComponentsFilesList.add(replaceBackslash(temp));
			}
		}

		deletableFilesList.addAll(deletableComponentsFilesList);

		return deletableFilesList;
	}

	/**
	 * Counterpart of getDeletableFiles: it returns the patterns listed for the products being
	 * installed and for the components they keep. getFilesToRepack lets these override a deletable
	 * match, so a file listed under both an installed and an uninstalled product is still copied.
	 */
	private List getDeletableFilesToBeInstall(Collection products,
											  		InstallationPackage ip,
											  InstallationOperationImpl installOperation)
	{
		Map deletableFiles = ip.getDeletableFiles();
		List deletableFilesList = new ArrayList();
        Iterator iterator = products.iterator();
		while (iterator.hasNext()) {
			ProductVersionImpl productVersion = (ProductVersionImpl)iterator.next();
			String codeName =  productVersion.getCodeName();

			Object deletableFileForCodeName = deletableFiles.get(codeName);

			if (deletableFileForCodeName != null) {
				StringTokenizer st = new StringTokenizer((String)deletableFileForCodeName, ",");
				while (st.hasMoreTokens()) {
					String temp = st.nextToken().trim().toLowerCase(Locale.ENGLISH);
					deletableFilesList.add(replaceBackslash(temp));
				}
			}
		}

		Map deletableComponentsFiles = ip.getDeletableComponentFiles();
		List deletableComponentsFilesList = new ArrayList();
        iterator = products.iterator();

		while (iterator.hasNext()) {
			ProductVersionImpl productVersion =
				(ProductVersionImpl)iterator.next();

			if (productVersion.getAvailableProductComponents() != null) {
				Iterator componentIterator =
					productVersion.getAvailableProductComponents().iterator();

				while (componentIterator.hasNext()) {
					ProductComponent comp =
						(ProductComponent)componentIterator.next();

					Collection removeComponents =
						installOperation.getProductComponentsToRemove();

                    if (removeComponents != null
                        && !removeComponents.contains(comp)) {
                        String codeName = comp.getName();

                        if (deletableComponentsFiles.get(codeName) != null) {
                            StringTokenizer st =
                                new StringTokenizer((String)deletableComponentsFiles.get(codeName), ",");

                            while (st.hasMoreTokens()) {
                                String temp = st.nextToken().trim().toLowerCase(Locale.ENGLISH);
                                deletableComponentsFilesList.add(replaceBackslash(temp));
                            }
                        }
                    }
                }
            }
        }

        deletableFilesList.addAll(deletableComponentsFilesList);
        return deletableFilesList;
    }


    /**
     * Collects the jar paths at which the installed products expect the admin public key, skipping
     * products whose header gives none.
     */
    private List<String> getAdminPaths(Collection products, InstallationPackage ip) {
        List<String> paths = new ArrayList<String>();
        Iterator iterator = products.iterator();

        while (iterator.hasNext())
        {
            ProductVersionImpl productVersion = (ProductVersionImpl)iterator.next();
            String codeName =  productVersion.getCodeName();

            String path = ip.getAdminPublicKey(codeName);
            if (path != null) {
                paths.add(replaceBackslash(path));
            }
        }
        return paths;
    }

	/**
	* Collects the package entries that must be repacked in installation packet.
	* @param pl location of the original package
	* @param instType list of path prefixes of the files to install
	* @param deleteType list of deletable file patterns
	* @param deleteTypeForInstall list of deletable file patterns that are still installed
	*/

	private Collection getFilesToRepack(InstallationLocation pl,
										List instType,
	                                    List deleteType,
	                                    List deleteTypeForInstall)
		throws IOException
	{
		Set files = new HashSet();

		Enumeration e = pl.getEntries();
		while (e.hasMoreElements())
		{
			PackageEntry packageEntry = (PackageEntry)e.nextElement();
			String entryFileName = packageEntry.getName().toLowerCase(Locale.ENGLISH);

			// Directory entries are never copied; the new jar gets only file entries.
			if (entryFileName.endsWith("/"))
				continue;

			boolean existsNeededFiles = false;
			boolean checkOnDeletableFiles = false;
			boolean mustDeletableFilesToBeInstall = false;

			// An entry is needed when its lowercased name starts with any install prefix; a prefix
			// of lib/ matches both lib/a.dll and lib/sub/b.dll.
			for (int i = 0; i < instType.size(); i++)
			{
				if (entryFileName.startsWith(((String)instType.get(i)).toLowerCase(Locale.ENGLISH)))
				{
					existsNeededFiles = true;
				}
			}

			// Splits the entry into a directory and a file name; a root entry has an empty
			// directory. Deletable patterns are split the same way and match only entries in
			// exactly the same directory, so a pattern without a slash applies only to root
			// entries.
			String enDir = "";
			String en = entryFileName;
			int ei = en.lastIndexOf("/");
			if (ei != -1) {
				enDir = en.substring(0,ei);
				en = en.substring(ei+1);
			}

			for (int i = 0; i < deleteType.size(); i++) {
				String del = (String)deleteType.get(i);
				String delDir = "";
				int di = del.lastIndexOf("/");
				if (di != -1) {
					delDir = del.substring(0,di);
					del = del.substring(di+1);
				}

				// Pattern.matches compares file names only; the directories must already be equal
				// strings.
				if (enDir.equals(delDir) && Pattern.matches(en, del, false)) {
					checkOnDeletableFiles = true;
					break;
				}
			}

			for (int i = 0; i < deleteTypeForInstall.size(); i++) {
				String del = (String)deleteTypeForInstall.get(i);
				String delDir = "";
				int di = del.lastIndexOf("/");
				if (di != -1) {
					delDir = del.substring(0,di);
					del = del.substring(di+1);
				}
				if (enDir.equals(delDir) && Pattern.matches(en, del, false)) {
					mustDeletableFilesToBeInstall = true;
					break;
				}
			}

	        // package.ini and package.hdr count as needed even when no install prefix covers them,
	        // but the deletable checks still apply to them.
	        if (!existsNeededFiles
	        	&& (entryFileName.equalsIgnoreCase("package.ini")
					|| entryFileName.equalsIgnoreCase("package.hdr")))
			{
               	existsNeededFiles = true;
            }

        	// An entry is copied when it is needed and is either not deletable or also listed for
        	// an installed product; its size feeds the progress maximum.
        	if ((existsNeededFiles && !checkOnDeletableFiles)
        		|| (existsNeededFiles && mustDeletableFilesToBeInstall))
        	{
		    	files.add(packageEntry);
            	size += packageEntry.getSize();
        	}
        }
		return files;
    }

	/**
	* Copies files into new Installation packet
	* @param ip Installation packages, from that we copy files.
	* @param monitor progress monitor
	* @param installOperation operation that tells which files are overwritten
	* @param out   stream of the new installation packet.
	* @param filesToRepack collection of PackageEntry to copy
	* @param getEntries Map, where in key is path of file, and in value is chechsum for the file
	* @param filesToSF Map, where in key is path of file, and in value is signature file entry
	*/
	private void copyFilesToPackage(InstallationPackage ip,
								      RepackingProgressMonitor monitor,
								      InstallationOperationImpl installOperation,
								      ZipOutputStream out,
	                                  Collection filesToRepack,
	                                  Map getEntries,
	                                  Map filesToSF)
		throws JarVerificationException, InterruptedException, Exception
	{
		// The maximum is set here, after getFilesToRepack and the policy size have both added to
		// size; the policy itself was written before progress is reset to 0.
		monitor.setMaximum(size);
		monitor.setProgress(0);

		Iterator iterator = filesToRepack.iterator();
		while (iterator.hasNext()) {
			PackageEntry packageEntry = (PackageEntry)iterator.next();
			String entryFileName = packageEntry.getName();

			// The entry is re-fetched by name from the package location before it is written.
			packageEntry = ip.getPackageLocation().getEntry(entryFileName);

        	// Entries the operation reports as overwritten are not copied from the package.
        	if (!installOperation.isOverwritten(entryFileName))
        	{
				// writeFileToJar returns the manifest entry text, and the signature-file entry is
				// built from that text's bytes, so each copied file gets a manifest record and a
				// matching signature record.
				String manifestEntry = ip.writeFileToJar(packageEntry, out, monitor);
				getEntries.put(entryFileName, manifestEntry);

				String signatureEntry = ManifestGenerator.createEntry(entryFileName, manifestEntry.getBytes());
				filesToSF.put(entryFileName, signatureEntry);
			}
        }
	}

	/**
	 * Writes each file the operation supplies as raw bytes. Its manifest entry is built from the
	 * bytes and its signature entry from the manifest entry, the same pairing used for copied
	 * package files.
	 */
	private void copyInstallOperationFiles(Map installOperationFiles,
	                                       RepackingProgressMonitor monitor,
	                                       Map manifest,
	                                       Map signaturefile,
	                                       ZipOutputStream newLocationJar)
		throws Exception
	{
		Iterator i = installOperationFiles.keySet().iterator();
		while (i.hasNext()) {
			String fileInJar = (String)i.next();

            monitor.setStatus(ResourceUtils.getResourceString("copying", new Object[] { fileInJar }));

			byte[] bytes = (byte[])installOperationFiles.get(fileInJar);
			String manifestEntry = ManifestGenerator.createEntry(fileInJar, bytes);
			manifest.put(fileInJar, manifestEntry);

			String signatureEntry = ManifestGenerator.createEntry(fileInJar, manifestEntry.getBytes());
			signaturefile.put(fileInJar, signatureEntry);

			copyToJar(fileInJar, bytes, newLocationJar);
		}


	}

	private void copyToJar(String fileName, byte[] bytes, ZipOutputStream out) throws IOException
	{
		copyToJar(fileName, bytes, bytes.length, out);
	}

	/**
	 * ZipEntry.isDirectory is true for names ending in a slash, and such names are not written;
	 * the stream is flushed either way. Only the first len bytes of the array are written.
	 */
	private void copyToJar(String fileName, byte[] bytes, int len, ZipOutputStream out) throws IOException
	{
		ZipEntry zipentry = new ZipEntry(fileName);

		if (!zipentry.isDirectory())
		{
			out.putNextEntry(zipentry);
			out.write(bytes, 0, len);
		}

		out.flush();
	}

	/**
	 * Signs the signature-file bytes with the admin signing key. Signature.sign resets the object,
	 * so the cached instance can sign the next package's file. A null input yields null, and then
	 * no signature entry is written.
	 */
	private byte[] generateDFS(byte[] bytes) throws Exception {
        if (bytes == null) {
            return null;
        }
		try {
			if (signature == null) {
                signature = fsa.getSessionManagerPrv().getAdminSigningSignature();
            }

			signature.update(bytes, 0, bytes.length);
			return signature.sign();
		}
		catch(SignatureException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the anonymous policy content under anonymousPolicyFileEntry and records its manifest
	 * and signature entries like any other file.
	 */
	private void writeAnonymousPolicy(InstallationPackage ip,
	                                  ByteArray bpf,
	                                  FZipOutputStream out,
	                                  Map getEntries,
	                                  Map filesToSF,
	                                  RepackingProgressMonitor monitor)
		throws JarVerificationException, InterruptedException, Exception
	{
		String entryFileName = anonymousPolicyFileEntry;
		String manifestEntry = ip.writeAnonymousPolicy(bpf.getInputStream(), entryFileName, out, monitor);
		getEntries.put(entryFileName, manifestEntry);

		String signatureEntry = ManifestGenerator.createEntry(entryFileName, manifestEntry.getBytes());
		filesToSF.put(entryFileName, signatureEntry);
	}

	/**
	 * Writes one repacked package in this order: policy, selected package files, operation files,
	 * admin public keys, then MANIFEST.MF, admin.sf and admin.dfs; it then synchronizes the
	 * folders of the source location. It returns true on success. Every caught failure ends in the
	 * finally block, which deletes the partial output and throws JarVerificationException.
	 * ThreadDeath deletes the output and is rethrown.
	 */
	private boolean repack(InstallationPackage ip,
	                       InstallationLocation to,
	                       InstallationOperationImpl installOperation,
	                       RepackingProgressMonitor monitor)
		throws JarVerificationException
	{
		Benchmark.start(BENCHMARK_PRODUCT_REPACK);

		Map filesToSF = new HashMap();
		Map getEntries = new HashMap();

		FZipOutputStream newLocationJar = null;

		monitor.setStatus(ResourceUtils.getResourceString("searchingNeededFilesForRepacking"));

		InstallationLocation pl = ip.getPackageLocation();
        String message = null;
		String messageNonLoc = null;

    	try
    	{
			// Output goes to the new server location or, for an export, to the file; both are
			// wrapped in FZipOutputStream.
			if (exportedPackage == null)
                newLocationJar = new FZipOutputStream(to.openOutputStream());
			else
                newLocationJar = new FZipOutputStream(new FileOutputStream(exportedPackage));

			if (exportedPackage == null)
		    	monitor.setStatus(ResourceUtils.getResourceString(
			        	"creatingDistributionPacketFromOriginalPacket", new Object[] {
			            	to.getName(),
				            pl.getName()}));
			else
			{
				String name = exportedPackage.getName();
		    	monitor.setStatus(ResourceUtils.getResourceString(
			        	"creatingDistributionPacketFromOriginalPacket", new Object[] {
			            	name,
				            pl.getName()}));
			}


			// File selection uses the products the operation will install, which can differ from
			// the products chosen for the package.
			Collection productsToInstall = installOperation.getProductsToInstall();
            List instType   = getInstFiles(productsToInstall, ip);
            List deleteType = getDeletableFiles(productsToInstall, ip, installOperation);
            List deleteTypeForInstall = getDeletableFilesToBeInstall(productsToInstall, ip, installOperation);

            Collection filesForRepacking = getFilesToRepack(pl, instType, deleteType, deleteTypeForInstall);

			// The policy size is added before copyFilesToPackage sets the progress maximum, so the
			// policy is counted in the total.
			if (bpf != null)
			{
				size += bpf.getSize();
                 writeAnonymousPolicy(ip, bpf, newLocationJar, getEntries, filesToSF, monitor);
	    	}

	        copyFilesToPackage(ip, monitor, installOperation,  newLocationJar, filesForRepacking, getEntries, filesToSF);			//2.2.1.copy files from install packet to distib packet
			monitor.setStatus(ResourceUtils.getResourceString("copyingNeededFile"));
			copyInstallOperationFiles(installOperation.getFilesToInstall(), monitor, getEntries, filesToSF, newLocationJar);				//2.2.1.copy files into new installation packet

			monitor.setStatus(ResourceUtils.getResourceString("creatingStructureOfPacket"));

			List<String> adminPaths = getAdminPaths(installOperation.getProductsToInstall(), ip);

			// Every admin path receives the same encoded admin public key from the session, and
			// its manifest entry is computed from those bytes.
			for (String path : adminPaths) {
                copyToJar(path, fsa.getSessionManagerPrv().getAdminPublicKey().getEncoded(), newLocationJar);
                String manifestEntry = ManifestGenerator.createEntry(
                    path,
                    fsa.getSessionManagerPrv().getAdminPublicKey().getEncoded(),
					monitor);
                getEntries.put(path, manifestEntry);

                String signatureEntry =
                    ManifestGenerator.createEntry(path, manifestEntry.getBytes());
                filesToSF.put(path, signatureEntry);
            }

            // The manifest is generated only after all entries are written, because it lists every
            // recorded file entry.
            byte manifest[] = ManifestGenerator.generateManifest(getEntries);						//2.2.2.Generate manifest
            copyToJar("META-INF/MANIFEST.MF", manifest, newLocationJar);
            byte sf[] = ManifestGenerator.generateSignature(filesToSF);								//2.2.2..Generate signature file
			// Without a signature file, neither admin.sf nor admin.dfs is written.
			if (sf != null)
			{
				copyToJar("META-INF/admin.sf", sf, newLocationJar);

				monitor.setStatus(ResourceUtils.getResourceString("signingInstallationPacket"));	//2.2.3.Create signature

				byte[] dfs = generateDFS(sf);
                if (dfs != null) copyToJar("META-INF/admin.dfs", dfs, newLocationJar);
			}

			monitor.setFileStatus("");

			monitor.setStatus(ResourceUtils.getResourceString("installationPacketHasBeenSuccessfullyCreated"));

			monitor.setStatus(ResourceUtils.getResourceString("synchronizationFolders"));		//2.2.4.Sinchronization of folders

			// The API version check runs before the folders of the source location are
			// synchronized. A MibSyncException is caught below and marks the package just as a
			// verification failure does.
			MibSynchronizer.checkApiVersion(pl);

			MibSynchronizer synchronizator = new MibSynchronizer(fsa, true);
			synchronizator.synchronizeFolders(pl, monitor);

            // The stream is closed only after synchronization, so a sync failure still leaves the
            // output for the finally block to delete.
            newLocationJar.close();
            return true;
        }

        catch(JarVerificationException ex)
		{
            // Each handler falls back to the exception's toString when it has no message. message
            // is therefore non-null, and the finally block treats the repack as failed.
            message = messageOf(ex.getLocalizedMessage(), ex);
			messageNonLoc = messageOf(ex.getMessage(), ex);
			// packageWasDeflowered is called only for verification and sync failures.
			ip.packageWasDeflowered(ex);
			return false;
		}
		catch (IOException e)
		{
			message = messageOf(e.getLocalizedMessage(), e);
			messageNonLoc = messageOf(e.getMessage(), e);
            return false;
		}
		catch (MibSyncException mib)
		{
            message = messageOf(mib.getLocalizedMessage(), mib);
			messageNonLoc = messageOf(mib.getMessage(), mib);
			ip.packageWasDeflowered(mib);
			return false;
		}
		catch (Exception e)
		{
			message = messageOf(e.getLocalizedMessage(), e);
			messageNonLoc = messageOf(e.getMessage(), e);
			ErrorLog.log(e);
			return false;
		}
	    catch (ThreadDeath e) {
        	// ThreadDeath leaves message null, so the finally block would not clean up. The
        	// cleanup is done here instead: a has_been_interrupted marker entry is added, the
        	// output is closed and deleted, and the error is rethrown.
        	if (newLocationJar != null)
            {
                try {
            		newLocationJar.putNextEntry(new ZipEntry("has_been_interrupted"));
            		newLocationJar.closeEntry();
                } catch (IOException ioe) {}

            	IOUtils.closeQuietly(newLocationJar);

                try {
					if (exportedPackage == null) {
                        to.delete();
                    } else {
                        exportedPackage.delete();
                    }
				} catch(IOException ioe) {}
			}

            throw e;
	    }
		catch (Throwable e)
		{
		    message = messageOf(e.getLocalizedMessage(), e);
		    messageNonLoc = messageOf(e.getMessage(), e);
			ErrorLog.log(e);
			return false;
		}
        finally {
            Benchmark.finish(BENCHMARK_PRODUCT_REPACK);

            // Every caught failure ends here. The output is closed and
            // deleted, and an error is posted. The JarVerificationException thrown from this
            // finally replaces the catch block's return false. An exception without a message
            // is described by its own text.
            if (message != null) {
            	if (newLocationJar != null)
            	{
            		if (fsa.getCommManagerPrv().getServerVersion() == 1.0f)
            		{
		                try {
		            		newLocationJar.putNextEntry(new ZipEntry("has_been_interrupted"));
		            		newLocationJar.closeEntry();
		                } catch (IOException ex) {}
            		}

            		IOUtils.closeQuietly(newLocationJar);

	                try {
						if (exportedPackage == null) {
                            to.delete();
                        } else {
                            exportedPackage.delete();
                        }
					} catch(IOException ioe) {}
           		}

				fsa.getMessageManagerPrv().addMessage(LOG_FILE_NAME,
                                          InstallationPackageManager.originalInstallationPackets,
                                          InstallationPackageManager.nonLocalizedOriginalInstallationPackets,
                                          this,
                                          ResourceUtils.getResourceString("errorOnRepack", new Object[] { message }),
											ResourceUtils.getDefaultResourceString("errorOnRepack", new Object[] { messageNonLoc }));

	            throw new JarVerificationException(messageNonLoc, message);
            }
			// Runs on success and after ThreadDeath; closeQuietly swallows any IOException from
			// closing a stream that is already closed.
			IOUtils.closeQuietly(newLocationJar);
        }
	}

/*
 	create unique distribution name
*/
	private String getNextPackageName(List list, InstallationPackage ip) {
		String name;
		boolean flag;
		do {
			name = createDistribName(ip);
			flag = false;
			for (int i=list.size(); --i>=0;) {
				String packageName = ((PackageLocation)list.get(i)).getName();
				if (packageName.equalsIgnoreCase(name)) {
					flag = true;
					break;
				}
			}
		} while (flag);

		return name;
	}

/*
 	construct distribution name from package name and next serial number
*/
	private String createDistribName(InstallationPackage ip) {
		// Truncates the package name so that the name, the underscore and the serial number total
		// at most 64 characters, then lowercases the result. Example: a 70-character name with
		// serial 123 keeps 60 characters, giving 60 + 1 + 3 = 64.
		String source = ip.getName();
		String serialNumber =
			fsa.getSessionManagerPrv().getNextSerialNumber().toString();

		if (source.length() > 63-serialNumber.length())
		{
			source = source.substring(
			    0,
			    63-serialNumber.length());
		}

		source += '_'+serialNumber;

		return source.toLowerCase(Locale.ENGLISH);
	}

    /** Method that tries to repack installation packages included in wizardsRezult Map.
     * @param wizardsRezult	Map of the result from installation wizard for creating new installation packages.
     * @param list	List of installation packages
     * @return Map that keys are main packages and values are
     * <ul>
     * <li> name of the new package
     * </li>
     * <li> the string "null" if <code>repack</code> failed
     * </li>
     * <li> exception thrown by <code>repack</code>
     * </li>
     * <li> File on local file system with repacked package.
     * </li>
     * </ul>
     */
    private Map startRepack(Map wizardsRezult, List list) {

        Map resultingAction = new HashMap();

        // With no accepted package, no thread starts and the result map stays empty.
        if (wizardsRezult.isEmpty() == false) {											//1.3.1. Запускаем перепаковку в отдельном потоке
			Thread repackingProcess =
				new RepackingThread(wizardsRezult,
									resultingAction,
									list,
									progressMonitor);
			// The monitor is given the thread before the thread starts.
			progressMonitor.setRepackingThread(repackingProcess);
    		// Priority 4 is one below Thread.NORM_PRIORITY.
    		repackingProcess.setPriority(4);
    		repackingProcess.start();
			// show is called after start; the map returned below is the same one the thread fills.
			progressMonitor.show();
        }

        return resultingAction;
	}

    /** Depending from result of repack method, this method forms this result in list view.
    * @param repacksResult result of repack.
    * @return list of result
    */
    private List getRepackingResult(Map repacksResult) {

        Map results = new HashMap();
		Map packagesID = new HashMap();
        // Iterates repackResults rather than the thread's map, so packages dropped at the wizard
        // stage still get their wizard error reported.
        Iterator iterator = repackResults.keySet().iterator();

        while (iterator.hasNext()) {
            InstallationPackage ip = (InstallationPackage)iterator.next();
            Collection<ProductVersionImpl> pvs = (Collection)repackResults.get(ip);
            Object result = repacksResult.get(ip);

            // RepackingThread marks a failed repack with the string null.
            if (result != null && result.toString().equals("null")) {										//repack failed
                result = null;
            }

            if (result == null && wizardsError.get(ip) != null) {
                result = wizardsError.get(ip);
                if (result != null) {
                    wizardsError.remove(ip);
                }
            }

            if (result != null) {
				// A product version served by several packages keeps the outcome of the last
				// package visited.
				for(ProductVersionImpl pv : pvs) {
					results.put(pv, result);
					packagesID.put(pv, ip.getHeaderEntry("General", "ID"));
				}
            }
	    }

        // result and package ID for each product version, in the order of productVersions
        List vecRezults = new ArrayList();

    	for ( ProductVersionImpl productVersion : productVersions) {
			vecRezults.add(results.get(productVersion));
 	        vecRezults.add(packagesID.get(productVersion));
	    }
		return vecRezults;
	}

	/**
	 * Normalises header paths to forward slashes, the separator used in jar entry names.
	 */
	private String replaceBackslash(String path){
		return path.replace('\\', '/');
	}

	/**
	 * Falls back to toString when the exception has no message text.
	 */
	private static String messageOf(String text, Throwable e) {
		return text != null ? text : e.toString();
	}


    /**
     * Repacks each accepted package in turn and records its outcome in resultingAction. The
     * outcome is the new package name with .jar added, the export File, the string null on
     * failure, or the JarVerificationException thrown from repack's cleanup.
     */
    class RepackingThread extends Thread {

    	private RepackingProgressMonitor progressMonitor;
        private Map wizardsRezult;
        private Map resultingAction;
		private List distribsNames;

        RepackingThread(Map wizardsRezult, Map resultingAction, List distribsNames, RepackingProgressMonitor progressMonitor) {
			super("RepackingThread");
            this.wizardsRezult = wizardsRezult;
    		this.progressMonitor = progressMonitor;
            this.resultingAction = resultingAction;
            this.distribsNames = distribsNames;
		}

        public void run() {
        	InstallationPackage ip = null;
        	try
        	{
                Iterator iterator = wizardsRezult.keySet().iterator();
                while (iterator.hasNext()) {
					ip = (InstallationPackage)iterator.next();

                    InstallationOperationImpl installOperation = (InstallationOperationImpl)wizardsRezult.get(ip);		//1.3.2. Создаем пакет дистрибутива

                    try
                    {
                        PackageLocation distributionPackage;
                        InstallationPackageLocation distributionPackageLocation;

                        if (exportedPackage == null)
                        {
                            // Only server output needs a unique name; an export writes to
                            // exportedPackage, so repack receives a null location.
                            String distribName = getNextPackageName(distribsNames, ip);

                            distributionPackage =
                                fsa.getCommManagerPrv().getPackageLocation(3,
                                                                           null, distribName);

                            distributionPackageLocation =
                                new InstallationPackageLocation(distributionPackage);
                        }
                        else
                        {
            				distributionPackage = null;
			    	        distributionPackageLocation = null;
                        }

                        // repack reports caught failures by throwing JarVerificationException,
                        // which is caught just below; a false return is recorded as the string
                        // null.
                        if (repack(ip,
                                   distributionPackageLocation,
                                   installOperation,
                                   progressMonitor))
                        {
							if (exportedPackage == null)
							{
	                            resultingAction.put(ip,
											distributionPackage.getName()+
	                                        ".jar");
							}
							else
							{
	                            resultingAction.put(ip,
								                    exportedPackage);
							}
                        }
                        else
                        {
                            resultingAction.put(ip,"null");
                        }
                    }
				    catch(JarVerificationException ex)
			    	{
				    	resultingAction.put(ip, ex);
        			}
 			    }
	       	}
        	catch (ThreadDeath e)
        	{
        		// A stopped thread marks the package in progress as failed and rethrows, which
        		// skips dispose.
        		if (ip != null)
		        	resultingAction.put(ip,"null");

        		throw e;
   		    }
            // The monitor is disposed only after every package has been attempted.
            progressMonitor.dispose();
		}
	}
}
