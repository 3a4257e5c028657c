/*
 * Drives the guided setup. The constructor sizes every page to the measured width of the welcome
 * text and loads the optional setup.commdir INI file, and start() registers the pages under the
 * names used for routing. finish() stores the INI file's browser path and saves properties, then
 * ends directly or, in admin mode with overwrite requested, first generates a key pair on a
 * background thread. Ending copies the public key where needed, deletes the INI file and finishes
 * the frame. The generate and close flags make cancel() do nothing during key generation or after
 * a confirmed exit.
 */
package com.telteno.fsa.setup;

import com.telteno.HorizontalCompoundIcon;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.ui.GUIManager;
import com.telteno.shaded.common.awt.FGridBagLayout;
import com.telteno.shaded.common.awt.FLabel;
import com.telteno.shaded.common.awt.FPanel;
import com.telteno.shaded.common.awt.MultiLineLabel;
import com.telteno.shaded.common.awt.WizardFrame;
import com.telteno.shaded.common.awt.WizardPage;
import com.telteno.shaded.common.io.IOUtils;
import com.telteno.shaded.common.jtrace.Debug;
import com.telteno.shaded.common.jtrace.JTrace;
import com.telteno.shaded.common.util.IniFile;
import com.telteno.shaded.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.Icon;

/**
 * <p>
 * 画面ガイド付きのインストールウィザード
 * 
 */
public final class SetupWizard extends WizardFrame
	implements Debug
{
	static JTrace T=JTrace.CREATE_TRACE();

	final static long updatePeriod =500;

	/** 画面ガイドのアイコン. */
	final static Icon wizardIcon = new HorizontalCompoundIcon(
	    Resources.createIcon("wizard.gif"),
	    Resources.createIcon("wizard-logo.gif"),
	    13);

	/** setup.commdirファイルのパス. */
	final static String setupCommdirPath = "setup.commdir";

	/** setup.commdirファイル内のセクション名（定数）. */
	final static String browserSection = "Default Browser";

	/** setup.commdirファイル内のセクション内の項目名（定数）. */
	final static String browserEntry = "Browser";

	/** 鍵ページ. */
	private final KeysWizardPage keysPage;

    /** サーバーページ. */
	private final ServerWizardPage serverPage;

	/** モードページ（管理者か個人ユーザーか）. */
	private final ModeWizardPage modePage;

	/** パスフレーズページ. */
	private final PassphrasePage passphrasePage;

	/** 乱数の種ページ. */
	private final RandomSeedWizardPage seedPage;

	/** セッションマネージャー. */
	private final SessionManagerPrv sessionManager;

	/** GUIマネージャー. */
	private final GUIManager guiManager;

	/** 終了ページの各種ラベル. */
	private MultiLineLabel finishLabel,createLabel;

	/** 終了ページ. */
	private FinishWizardPage finishPage;

	/** はじめにの部分のラベル. */
	private MultiLineLabel welcomeMultiLineLabel;

	/** 鍵を生成中かどうかのフラグ. */
	private boolean generate=false;

	/** 画面ガイドを終了するための単純なフラグ. */
	private boolean close=false;

	/** 鍵を生成済みかそうじゃないか（論理値）. */
	private boolean generateKeys=false;

	/** 画面ガイドの横サイズ. */
	private int setupWizardSize = 200;

	/** setup.commdir設定ファイル. */
	private IniFile setupCommdirINIFile=null;

	/**
	 * インストーラ用のウインドウを構築する.
	 * セッションマネージャ、ＧＵＩマネージャ、テキストの横幅、
	 * 鍵ページ、サーバーページ、モードページ、パスフレーズ、乱数シード生成を
	 * 用意し、setup.commdirファイルを読み込む.<BR><BR>
	 *
	 * @param fsa FSA API
	 */
	public SetupWizard(FsaPrivateApi fsa) {
		super(Resources.get("SetupWizardTitle"));

		// セッションマネージャを読み込む
		sessionManager = fsa.getSessionManagerPrv();

		// ＧＵＩマネージャを読み込む
		guiManager = fsa.getGUIManagerPrv();

		// テキストの横幅を読み込む
		String welcomeLabel = Resources.get("label1");
		// The configured width only caps the welcome label; the label's real preferred width then
		// replaces it, so every page is laid out to the same width.
		setupWizardSize    = fsa.getSessionManagerPrv().getIntProperty("fsa.setupWizard.textWidth");
		welcomeMultiLineLabel=new MultiLineLabel(welcomeLabel,setupWizardSize,400);
		setupWizardSize = welcomeMultiLineLabel.getPreferredSize().width;

		// サーバーページ
		serverPage = new ServerWizardPage(
		    fsa,Resources.get("ServerWizardPageTitle"),setupWizardSize);

		// 鍵ページ
		keysPage = new KeysWizardPage(
		    fsa,Resources.get("KeysWizardPageTitle"),setupWizardSize);

		// モードページ
		modePage = new ModeWizardPage(
				sessionManager,Resources.get("ModeWizardPageTitle"),setupWizardSize);

		// パスワードページ
		passphrasePage = new PassphrasePage(
				fsa,Resources.get("PassphrasePageTitle"),setupWizardSize);
		// 乱数シードページ
		seedPage = new RandomSeedWizardPage(
				Resources.get("RandomSeedWizardPageTitle"),
				true,setupWizardSize);
		// Loaded last; if the file cannot be read the field stays null and every later lookup
		// returns null.
		loadSetupCommdir();
	}

	/**
	 * 各ページを追加して画面ガイドを始める（左側に画像を表示し、右側にガイドする
	 * 文章を表示する）.
	 */
	public final void start() {

		// はじめにページ
		final WizardPage page = new WizardPage(Resources.get("WizardPageTitle"));
		FPanel _main = new FPanel(new FGridBagLayout());
		_main.add(welcomeMultiLineLabel,
		          FGridBagLayout.getSharedConstraints(0,0,1,1,1.0,1.0,
		                                              GridBagConstraints.NORTHWEST,
		                                              GridBagConstraints.HORIZONTAL,
		                                              0,5,5,5,0,0));
		page.setLayout(new BorderLayout(10,0));
		page.add(new FLabel(wizardIcon),BorderLayout.WEST);
		page.add(_main,BorderLayout.CENTER);
		// These names are the ones ServerWizardPage uses to route Next and Back to "keys" or
		// "finish".
		addPage(page,"start");

		// モードページ、サーバーページ、鍵ページ、乱数シードページ、
		// パスフレーズページを追加する
		addPage(modePage,"mode");
		addPage(serverPage,"server");
		addPage(keysPage,"keys");
		addPage(seedPage,"seed");
		addPage(passphrasePage,"passphrase");

		// 終了ページ
		finishPage = new FinishWizardPage(Resources.get("finishTitle"));
		finishLabel=new MultiLineLabel(Resources.get("clickFinishToCompleteSetupOrCancelToAbort"),setupWizardSize,1000);
		createLabel=new MultiLineLabel(Resources.get("creatingKeyPair"));
		// Pinning preferred, minimum and maximum to the same size holds the finish text at the
		// shared width and a fixed height of 152.
		Dimension d = new Dimension(setupWizardSize, 152);
		finishLabel.setPreferredSize(d);
		finishLabel.setMinimumSize(d);
		finishLabel.setMaximumSize(d);
		FPanel createLabelPanel = new FPanel(new BorderLayout());
		createLabelPanel.add(createLabel, BorderLayout.CENTER);
		FPanel mainFinishPanel = new FPanel(new FGridBagLayout());
		mainFinishPanel.add(finishLabel,
		      FGridBagLayout.getSharedConstraints(0,0,1,1,1.0,0.0,
		                                              GridBagConstraints.CENTER,
		                                              GridBagConstraints.NONE,
		                                              0,0,0,0,0,0));
		mainFinishPanel.add(createLabelPanel,
		      FGridBagLayout.getSharedConstraints(0,1,1,1,1.0,1.0,
		                                              GridBagConstraints.CENTER,
		                                              GridBagConstraints.NONE,
		                                              0,0,0,0,0,0));
		finishPage.setLayout(new BorderLayout(10,0));
		finishPage.add(mainFinishPanel,BorderLayout.CENTER);
		finishPage.add(new FLabel(wizardIcon),BorderLayout.WEST);
		addPage(finishPage,"finish");

		// スーパークラスを起動
		super.start();

		// 鍵生成中のラベルは最初は隠しておく
		createLabel.setVisible(false);

	}

	/**
	 * 画面ガイドのキャンセル処理（終了中・鍵生成中は何もしない）.
	 */
	public final void cancel() {
		// Ignored while keys are being generated or once an exit has been confirmed.
		if(!close && !generate)
		{
			realCancel();
		}

	}

	/**
	 * 公開鍵をコピーしてセットアップを終了する.
	 */
	final void end() {

		generate=false;

		// Unlike endWithoutGenerating, the copy result is ignored, so a declined overwrite still
		// finishes the wizard.
		copyPublicKey();

		// INIファイルを消去
		deleteSetupCommdirINIFile();

		super.finish();

	}

	/**
	 * 鍵を生成せずにセットアップを終了させる.
	 */
	final void endWithoutGenerating() {

		generate=false;

		// A false result means the user chose cancel in the overwrite question; the wizard then
		// stays open and the INI file is kept.
		if(!copyPublicKey())
		{
			return; // ユーザーキャンセル時だけ
		}

		// INIファイルを消去
		deleteSetupCommdirINIFile();

		super.finish();

	}

	/**
	 * 公開鍵ファイルをサーバーのディレクトリへコピーする.<BR>
	 *
	 * @return ユーザーがキャンセルした場合のみ false
	 */
	private boolean copyPublicKey()
	{

		String pubkeyfPath = sessionManager.getProperty("fsa.session.pubkeyf");
		String commDirRoot = sessionManager.getProperty("fsa.comm.fsms1");
		// Nothing is copied, and true is returned, when either path is unset or when the server
		// location begins with the default protocol prefix.
		if(pubkeyfPath == null ||
		   commDirRoot == null ||
		   commDirRoot.startsWith(sessionManager.getProperty("fsa.comm.defaultProtocol")))
		{
			return true; // Nothing to do in such cases
		}

		// On a system whose separator is '/', a location of /srv/comm and a key file
		// /home/u/pub.key give the target /srv/comm/pub.key.
		if(!commDirRoot.endsWith(File.separator))
			commDirRoot += File.separator;

		File pubkeyf = new File(pubkeyfPath);
		File pubkeyfCopy = new File(commDirRoot + pubkeyf.getName());

		// No copy is made when IOUtils.filesEquals reports the two files equal or when the session
		// is in read-only mode.
		if(IOUtils.filesEquals(pubkeyf, pubkeyfCopy) ||
		   sessionManager.isReadOnlyMode())
		{
			return true;
		}

		try {
			if(!pubkeyfCopy.exists())
			{
				IOUtils.copyFile(pubkeyf, pubkeyfCopy);
			}
			else
			{
				// 0: 上書き, 2: キャンセル
				int code = guiManager.askConfirmation(Resources.get("fileExists_overwrite?",
				                                              pubkeyfCopy.getAbsolutePath()),
				                                      1);

				// Any answer other than 0 or 2 falls through and returns true without copying,
				// leaving the existing file as it is.
				if(code == 0)
				{
					IOUtils.copyFile(pubkeyf, pubkeyfCopy);
				}
				else if(code == 2)
				{
					return false;
				}
			}

		} catch (IOException ex) {
			// A failed copy is reported but still returns true, so setup goes on to finish.
			guiManager.showWarningMessage(
			      Resources.get("couldNotCopy",
			                    pubkeyf.getAbsolutePath(),
			                    pubkeyfCopy.getAbsolutePath()));
		}

		return true;
	}

	/**
	 * クライアントＩＤ（鍵ペア）を生成する.
	 * 生成中にＵＩスレッドをブロックしないよう、バックグラウンドスレッドを用いる.<BR><BR>
	 */
	private void generateKeys() {

		// Setting generate first makes cancel() ignore requests until the thread ends.
		generate=true;
		finishPage.setEnableAll(true);
		finishPage.fireStateChanged();
		createLabel.setVisible(true);
		pack();

		//	このウインドウにwait cursorを設定する
		final Cursor oldCursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// The work runs off the calling thread; the wait cursor and the creating-key label stay
		// until it completes.
		new Thread("Key-pair generation thread") {
			public void run() {
				char[] passphrase = getPassphrase();
				final boolean result = sessionManager.generateKeys(
								getSeed(),
								passphrase,
								sessionManager.getProperty("fsa.session.pubkeyf"),
								sessionManager.getProperty("fsa.session.prvkeyf")
							);
				if (result)
				{
					// On success this flag makes a later finish() skip generation and go straight
					// to endWithoutGenerating, and Back is left disabled.
					generateKeys = true;
					endWithoutGenerating();
					finishPage.setEnableAll(false);
					finishPage.setBackEnabled(false);
					finishPage.fireStateChanged();
					createLabel.setVisible(false);
					pack();
				}
				else
				{
					// On failure Back is re-enabled and generate is cleared, so the user can step
					// back or cancel again.
					finishPage.setEnableAll(false);
					finishPage.setBackEnabled(true);
					finishPage.fireStateChanged();
					createLabel.setVisible(false);
					pack();
					generate = false;
				}
			// The passphrase array is overwritten with zeros on both paths once generation is
			// done.
			Arrays.fill(passphrase,(char)0);
		   // セットアップウィンドウにかけられたwait cursorを外す
			setCursor(oldCursor);
			}
		}.start();

	}

	/**
	 * セットアップを(または再セットアップ)を完了する.
	 */
	public final void finish() {
		// A browser path from the INI file, when present, is copied into the properties before
		// they are saved.
		String value = getSetupCommdirValue(browserSection, browserEntry);
		if (value != null) {
			sessionManager.setProperty("fsa.ui.browserPath", value);
		}
		sessionManager.saveProperties();

		// Keys are generated only in admin mode when the keys page asks for overwrite; in every
		// other case setup ends without generation.
		if (isAdminMode() && needGenegateKey()) {
			if (!generateKeys) generateKeys();
			else endWithoutGenerating();

		} else {
			endWithoutGenerating();
		}

	}

	/*******************************************
	 * setup.commdirファイルを消去する
	 *******************************************/
	private final void deleteSetupCommdirINIFile() {
		String fsaHome = sessionManager.getFSAHome();
		// Joined by plain concatenation, so no separator is inserted between the home path and the
		// file name; the delete result is ignored.
		String setupCommdirFileName=fsaHome+setupCommdirPath;
		File INIFile=new File(setupCommdirFileName);
		INIFile.delete();
	}


	/*******************************************
	 * 確認のうえ画面ガイドをキャンセルする（設定終了）
	 *******************************************/
	public final void realCancel() {
		// Only answer 0 marks the wizard as closing and cancels it; any other answer leaves it
		// open.
		if (guiManager.askConfirmation(Resources.get("confirmationExit"),
				                     0,
                             1
				               ) == 0
		) {
			close=true;
			super.cancel();
		}

	}

	/*******************************************
	 * ウインドウを隠す（破棄はrealDisposeで行う）
	 *******************************************/
	public final void dispose() {
		// Hides the frame only; realDispose must be called to release it.
		setVisible(false);
	}

	/*******************************************
	 * 実際にウインドウを破棄する
	 *******************************************/
	public final void realDispose() {
		super.dispose();
	}

	public final boolean needGenegateKey() {
    	// True when the keys page's overwrite option is on.
    	return keysPage.getOverwrite();
    }

	/*******************************************
	 *  鍵生成用のシードを獲得する
	 *******************************************/
	public final byte[] getSeed() {
		// zero unused positions
		byte[] seed = new byte[320];
		System.arraycopy(seedPage.seed, 0, seed, 0, 300);
		return seed;
	}

	/*******************************************
	 * キー（クライアントＩＤ）のパスフレーズの獲得
	 *
	 * @return パスフレーズ
	 *******************************************/
	public final char[] getPassphrase() {
		// The key-generation thread zeroes the returned array after use.
		return passphrasePage.getPassword();
	}

	/**
	 * 管理者モードかどうか.
	 *
	 * @return true/false：管理人/ユーザー
	 */
	public final boolean isAdminMode() {
		// Mode value 0 selects admin mode; any other value is user mode.
		return modePage.getMode() == 0;
	}


	/**
	 * setup.commdir INIファイルを読み込む（読めなければ無視する）.
	 */
	private void loadSetupCommdir() {
		String fsaHome = sessionManager.getFSAHome();
		String setupCommdirINIFileName=fsaHome+setupCommdirPath;
		try {
			// An unreadable file is ignored and leaves setupCommdirINIFile null.
			setupCommdirINIFile=new IniFile(setupCommdirINIFileName);
		} catch (IOException e) {
		}
	}

	/*******************************************
	 *  setup.commdirファイルから値を取得する
	 *
	 * @param sectionName セクション名
	 * @param sectionEntry セクション内の項目名
	 *******************************************/
	String getSetupCommdirValue(String sectionName, String sectionEntry)
	{
		// Returns null when the file was not loaded or when the lookup throws NullPointerException
		// or IOException.
		if(setupCommdirINIFile != null)
		{
			try {
				String str = setupCommdirINIFile.getUTF8String(sectionName, sectionEntry);
				return str;
			} catch (NullPointerException ex) {
			}
			catch (IOException ex) {
			}
		}
		return null;
	}

};
