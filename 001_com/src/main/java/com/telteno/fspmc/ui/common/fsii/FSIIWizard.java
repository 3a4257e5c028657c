package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.product.InstallationPackage;

import java.util.List;
import java.util.Set;

/**
 * Wizard for initiating FSII.
 *
 * WizardDialog is extended to show the Push-Install dialog.
 *
 * Pages added:
 * @see HostsPage         :: Select hosts (only when no hosts were given in advance)
 * @see SelectPackagePage :: Select installation package
 * @see SelectProductPage :: Select product
 * @see PolicyPage        :: Select policy domain
 * @see AccountPage       :: Define account used for installation
 * @see SummaryPage       :: Summary to verify correct selections.
 */
final class FSIIWizard extends WizardDialog
{
	private HostsPage hostsPage = null;
	private SelectPackagePage packagePage = null;
	private SelectProductPage productPage = null;
	private AccountPage accountPage = null;
	private SummaryPage summaryPage = null;
    private PolicyPage policyPage;
    private FsaPrivateApi fsa = null;
    
    /**
     * Hosts supplied by the caller. When this is null, the wizard asks for hosts on its own page.
     */
    private List selectedHosts = null;
	
	/**
	* Creates the wizard with its title and the "Start" button text and mnemonic from resources.
	*/
	FSIIWizard(FsaPrivateApi fsa)
	{
		super(fsa.getGUIManagerPrv().getMainWindow(),
			  ResourceUtils.getResourceString("fsiiPageTitle"),
			  ResourceUtils.getResourceString("Start"),
			  ResourceUtils.getMnemonicFromResources("StartMnemonic"));
        this.fsa = fsa;
	}
    
    /**
     * Must be called before start(), and again after clear(), because start adds pages this method
     * creates.
     */
    public void init(List selectedHosts)
    {
        this.selectedHosts = selectedHosts;
        // A host page is offered only when the caller gave no hosts.
        if (selectedHosts == null)
        {
			hostsPage = new HostsPage(fsa, ResourceUtils.getResourceString("hostsPageTitle"));
        }
		packagePage = new SelectPackagePage(fsa, ResourceUtils.getResourceString("selectPackagePageTitle"));
		productPage = new SelectProductPage(fsa, ResourceUtils.getResourceString("selectProductPageTitle"));
        policyPage = new PolicyPage(fsa, ResourceUtils.getResourceString("policyPageTitle"), this);
		accountPage = new AccountPage(fsa, ResourceUtils.getResourceString("accountPageTitle"));
		summaryPage = new SummaryPage(ResourceUtils.getResourceString("summaryPageTitle"));		
    }
	
	@Override
	public void start()
	{
        // Pages appear in the order they are added here.
        if (hostsPage != null)
        {
            addPage(hostsPage, "hosts");
        }
		addPage(packagePage, "package");
		addPage(productPage, "product");
        addPage(policyPage, "policy");
		addPage(accountPage, "account");
		addPage(summaryPage, "summary");
		super.start();
	}
	
	/**
	 * Returns the hosts selected in the wizard.
	 */
	List getSelectedHosts()
	{
        // When a host page exists, its current selection takes precedence over the list passed to
        // init.
        if (hostsPage != null)
        {
            return hostsPage.getHostList();
        }
        else
        {
            return selectedHosts;
        }
    }
	
	/**
	 * Returns installation package as selected in wizard.
	 */
	InstallationPackage getInstallationPackage()
	{
		if (packagePage == null)
		{
			return null;
		}
		else
		{
			return packagePage.getSelectedPackage();
		}
	}

	/**
	 * Returns selected product.
	 */
	List getSelectedProduct()
	{
		return productPage.getSelectedProduct();
	}
	
	/**
	 * Returns set of selected products names:
	 * (components)
	 */
	Set getSelectedProductAsSet()
	{
		return productPage.getSelectedProductAsSet();
	}
	
	/**
	 * Returns the password that will be used in unattended installations.
	 */
	String getUserPassword()
	{
		return accountPage.getUserPassword();
	}
	
	/**
	 * Returns the account that will be used in unattended installations.
	 */
	String getUserAccount()
	{
		return accountPage.getUserAccount();
	}

	/** 
	 * The wizard can be used for re-installation too.
	 * @return false for install, true for reinstall
	 */
	boolean isReinstallOperation()
	{
		return productPage.isReinstallOperation();
	}
	
    /**
     * Returns a short description of the selected installation package, product, policy, account and hosts.
     *
     * @return short description of the installation
     */
    public String getOverview()
    {
		// Needs init to have run; the pages are null until then.
		StringBuilder overview = new StringBuilder(packagePage.toString());
        overview.append('\n');
        overview.append(productPage.toString());
        overview.append('\n');
        overview.append(ResourceUtils.getResourceString("policy", new Object[] {policyPage.toString()}));
        overview.append('\n');
		overview.append(accountPage.toString());
        overview.append('\n');
  
		List hosts = getSelectedHosts();
		// The first host uses the "firstHost" text; every later host goes on its own line with
		// "nextHost".
		if (hosts != null && hosts.size() > 0)
		{	
	        overview.append(ResourceUtils.getResourceString("firstHost", new Object[] {hosts.get(0)}));
	
	        int hostCount = hosts.size();
			for (int i = 1; i < hostCount; i++)
			{
	            overview.append('\n');
	            overview.append(ResourceUtils.getResourceString("nextHost", new Object[] {hosts.get(i)}));
			}
	    }

        return overview.toString();
    }
    
    /**
     * Returns the selected NortaZo.TelteNo.Administrator.domain.Domain.
     */
    NortaZo.TelteNo.Administrator.domain.Domain getDomain()
    {
        return policyPage.getDomain();
    }

	/**
	 * Clear the wizard pages to be reused again.
	 */
	@Override
	public void clear()
	{
        // Only the host page is cleared before removal. The others are dropped and recreated by
        // the next init.
        if (hostsPage != null)
        {
            hostsPage.clear();
            removePage(hostsPage);
        }
        removePage(packagePage);
        removePage(productPage);
		removePage(accountPage);
		removePage(summaryPage);
        removePage(policyPage);
        
        // After this, getInstallationPackage returns null until init runs again.
        hostsPage = null;
        packagePage = null;
        productPage = null;
        accountPage = null;
        summaryPage = null;
	}
}
