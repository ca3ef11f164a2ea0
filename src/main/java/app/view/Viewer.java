/*
 * A module that shows a selected container's data as tabs and offers print, export, signature
 * check and options on a toolbar. createSettings builds the equipment filter panel and registers
 * for search events. createReport reads that panel and builds the tab builders, toolbar and tabbed
 * pane, so it must run after createSettings and before any container is loaded. onCardInfoLoaded
 * hands the container to the card or vehicle tab builder, which calls back clearTabs and addTab. A
 * provider list kept parallel to the tabs lets the selected index pick the document to print or
 * export. ViewerListener routes button clicks and tab changes back here, and signature-check
 * panels are cached by file path.
 */
package app.view;

import app.activity2.ActivityPanel;
import app.activity2.EquipmentFilterPanel;
import app.activity2.HeaderPanel;
import app.activity2.ToolBar;
import app.module.AbstractModule;
import app.search.SearchEvent;
import app.search.SearchListener;
import app.ui3.IconResource;
import app.ui3.IconSize;
import app.ui3.MainFrame;
import app.ui3.SymbolIcons;
import app.error.DataException;
import app.option.OptionDialog;
import app.report3.ExportableDocument;
import app.report3.FormattingBase;
import app.report3.ReportDocument;
import app.report3.ReportExporter;
import app.report3.ReportPrinter;
import app.prideria.ColorScheme;
import app.viewer.BaseViewer;
import app.viewer.CardDataPanel;
import app.viewer.CardSignatureCheck;
import app.viewer.WorkshopPanel;
import app.viewer.WorkshopSignatureCheck;
import card.CardFactory;
import container.ContainerRecord;
import container.ContainerType;
import download.DownloadFactory;
import downloadapi.Download;
import filter.SupportedTypeFilter;
import valrotix.api.CardFileAccess;
import valrotix.download.DownloadSet;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class Viewer extends AbstractModule implements SearchListener 
{
	//**************************************************************************************************
	// constants
	//**************************************************************************************************
	private static final String 		VIEWER_NAME					 		= "VIEWER";	

	public static final String			PRINT_ACTION			 			= "PRINT";
	public static final String			EXPORT_ACTION		 				= "EXPORT";
	public static final String			SIGNATURE_CHECKING_ACTION 			= "SIGNATURE_CHECKING";
	public static final String			ONLINE_PART_ACTION					= "ONLINE_PART";
	public static final String			OPTION_ACTION					    = "OPTION";

	//**************************************************************************************************
	// variables
	//**************************************************************************************************
	private SymbolIcons iconManager = SymbolIcons.getInstance();
	
	/**
	 * One listener serves both the toolbar buttons and the tabbed pane's selection changes.
	 */
	private ViewerListener listener										= null;
	
	/**
	 * Built once by createSettings and reused on later calls.
	 */
	private EquipmentFilterPanel modulePanel	 						= null;
	private ActivityPanel framePanel									= null;
	
	private VehicleTabBuilder vehicleTabBuilder;
	private CardTabBuilder cardTabBuilder;
	
	
	/**
	 * Set by every onCardInfoLoaded event, even for types that build no tabs; checkSignature reads
	 * its equipment list.
	 */
	private ContainerRecord currentContainer 							= null;
	/**
	 * Maps a file path string to its signature-check panel; entries are only added here, so a file
	 * checked once reuses its panel on later checks.
	 */
	private Hashtable dataCache 										= new Hashtable();
	/**
	 * Last signature-check panel; the dialog's print action reads it when clicked.
	 */
	private BaseViewer currentDataPanel 								= null;
	private JideTabbedPane tabbedPane;
		

	//**************************************************************************************************
	// initialize instance 
	//**************************************************************************************************
	public Viewer(MainFrame container)
	{
        super(container);
        
        listener = new ViewerListener(this);
   }

	//**************************************************************************************************
	// modul methods
	//**************************************************************************************************
	@Override
	public String getName() 
	{
		return VIEWER_NAME;
	}

	//**************************************************************************************************
	@Override
	public ImageIcon getIcon() 
	{
		return iconManager.getSymbolIcon(IconResource.VIEWER, IconSize.ID_ICON_SIZE_XL);
	}
			
	//**************************************************************************************************
	@Override
	public HeaderPanel createSettings()
	{
		// Creating the panel only once also keeps this module from being registered more than once
		// as a search listener.
		if (modulePanel == null)
		{
			modulePanel = new EquipmentFilterPanel(new SupportedTypeFilter(), getText(), true);
			modulePanel.getEquipmentPanel().addSearchListener(this);
		}	
		
		afterInit();
		modulePanel.refreshCardPanel();
		return modulePanel;
	}	
	
	//**************************************************************************************************
	@Override
	public ActivityPanel createReport()
	{
		// Each call creates new tab builders, a new toolbar panel and a new tabbed pane, replacing
		// the previous ones.
		buildLayout();
		// modulePanel is only set by createSettings, so calling this first would fail here.
		modulePanel.getEquipmentPanel().refresh();
		return framePanel;
	}		
	
	//**************************************************************************************************
	@Override
	public String getText() 
	{
		return translation.translate("MODUL_TEXT");
	}
	
	//**************************************************************************************************
	@Override
	public String getTooltip() 
	{
		return translation.translate("MODUL_TOOLTIP");
	}

	//**************************************************************************************************
	@Override
	public boolean isAvailable() 
	{
		return true;
	}

	//**************************************************************************************************
	// add the function buttons to the context pane
	//**************************************************************************************************
	private void addFunctionButtons()
	{
		ToolBar functionPanel = framePanel.getToolBar();
		
		functionPanel.addButtonWithToolTip(PRINT_ACTION, 1, listener, iconManager.getSymbolPath(IconResource.PRINT, IconSize.ID_ICON_SIZE_XXL), translation.translate("BUTTON_TOOLTIP_PRINT"));
		functionPanel.addButtonWithToolTip(EXPORT_ACTION, 1, listener, iconManager.getSymbolPath(IconResource.EXPORT, IconSize.ID_ICON_SIZE_XXL), translation.translate("BUTTON_TOOLTIP_EXPORT"));
		functionPanel.addButtonWithToolTip(SIGNATURE_CHECKING_ACTION, 1, listener, iconManager.getSymbolPath(IconResource.SIGNATURE_UNKNOWN, IconSize.ID_ICON_SIZE_XXL), translation.translate("BUTTON_TOOLTIP_SIGNATURE_CHECK"));

		functionPanel.addButtonWithToolTip(OPTION_ACTION, 0, listener, iconManager.getSymbolPath(IconResource.OPTION, IconSize.ID_ICON_SIZE_XXL), translation.translate("BUTTON_TOOLTIP_OPTION"));
	}
	
	//**************************************************************************************************
	// set the function buttons states
	//**************************************************************************************************
	private void setFunctionButtonStates()
	{
		ToolBar functionPanel = framePanel.getToolBar();
		
		functionPanel.setButtonEnabled(PRINT_ACTION, false);
		functionPanel.setButtonEnabled(EXPORT_ACTION, false);
		functionPanel.setButtonEnabled(SIGNATURE_CHECKING_ACTION, false);

		functionPanel.setButtonEnabled(OPTION_ACTION, true);
	}	
	
	//**************************************************************************************************
	private void afterInit()
	{
	}	
	
	//**************************************************************************************************
	// build the tab builders, the tool bar and the tabbed pane
	//**************************************************************************************************	
	private void buildLayout()
	{
		vehicleTabBuilder = new VehicleTabBuilder(translation, this);
		cardTabBuilder = new CardTabBuilder(translation, this);
		
		framePanel = new ActivityPanel(translation);
		
		addFunctionButtons();
		// Print, export and the signature check start disabled until a tab with a suitable provider
		// is selected.
		setFunctionButtonStates();

		// The shared listener gets a change event whenever the selected tab changes, including
		// when tabs are removed or added.
		tabbedPane = new JideTabbedPane(JideTabbedPane.TOP);
			tabbedPane.setBackground(ColorScheme.PANEL_BACKGROUND);
			tabbedPane.setBoldActiveTab(true);
			tabbedPane.addChangeListener(listener);
		
		JPanel panel = ColorScheme.createPanel();
			panel.setLayout(new GridBagLayout());
			panel.add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			framePanel.setContent(panel);
	}


	//**************************************************************************************************
	// tabs and their data providers
	//**************************************************************************************************	
	private ArrayList dataProviders 		= new ArrayList();
	
	/**
	 * Tabs and providers are always cleared together so index i in both refers to the same tab.
	 */
	public void clearTabs()
	{
		tabbedPane.removeAll();
		dataProviders.clear();
	}
	
	/**
	 * dataProvider may be null, as for the no-data message tab; it is stored at the same index as
	 * the new tab.
	 */
	public void addTab(String title, Component component, FormattingBase dataProvider)
	{
		tabbedPane.add(title, component);
		dataProviders.add(dataProvider);
	}
	
	//**************************************************************************************************
	// enable print, export and the signature check depending on the selected tab
	//**************************************************************************************************	
	public void updateFunctionButtons(int selectedIndex)
	{
		// An index at or past the provider list's size leaves all three buttons as they were.
		if(selectedIndex >= 0)
		{
			if(selectedIndex < dataProviders.size())
			{
				FormattingBase dataProvider = (FormattingBase)dataProviders.get(selectedIndex);
				
				// A null provider fails both instanceof checks, so the no-data tab disables print
				// and export, and the signature check with them.
				if(dataProvider instanceof ReportDocument)
					framePanel.getToolBar().setButtonEnabled(PRINT_ACTION, true);
	
				else
					framePanel.getToolBar().setButtonEnabled(PRINT_ACTION, false);
	
				
				if(dataProvider instanceof ExportableDocument)
					framePanel.getToolBar().setButtonEnabled(EXPORT_ACTION, true);
	
				else
					framePanel.getToolBar().setButtonEnabled(EXPORT_ACTION, false);

				// The signature check needs no particular document type, only a provider, so any
				// data tab enables it.
				if(dataProvider != null)
					framePanel.getToolBar().setButtonEnabled(SIGNATURE_CHECKING_ACTION, true);

				else
					framePanel.getToolBar().setButtonEnabled(SIGNATURE_CHECKING_ACTION, false);
			}
		}
		else
		{
			framePanel.getToolBar().setButtonEnabled(PRINT_ACTION, false);
			framePanel.getToolBar().setButtonEnabled(EXPORT_ACTION, false);
			framePanel.getToolBar().setButtonEnabled(SIGNATURE_CHECKING_ACTION, false);
		}
			
	}	
	
	//**************************************************************************************************	
	public int getTabCount()
	{
		return tabbedPane.getTabCount(); 
	}	
	
	//**************************************************************************************************
	// container is detected
	//**************************************************************************************************
	@Override
	public void onCardInfoLoaded(SearchEvent event)
	{
		// get the selected container
		currentContainer = event.getContainer();
		
		if(currentContainer != null)
		{
			// if card data
			switch(currentContainer.getContainerInfo().getType())
			{
			// After the rebuild the buttons are set from index 0, the first tab, which holds
			// either data or the no-data message.
			case CONTAINER_CARD:
				cardTabBuilder.showCardData(currentContainer);
				updateFunctionButtons(0);
				break;
			case CONTAINER_VEHICLE:
				vehicleTabBuilder.showVehicleData(currentContainer);
				updateFunctionButtons(0);
				break;
				
			// Other container types keep the previous tabs, although currentContainer has already
			// been replaced.
			default:
				break;	
			}
			
		}
	}
	
	public void printCurrent()
	{
		// Needs a selected tab: with no selection the index is -1 and the list lookup throws.
		FormattingBase dataProvider = (FormattingBase)dataProviders.get(tabbedPane.getSelectedIndex());
		
		if(dataProvider != null)
		{
			if(dataProvider instanceof ReportDocument)
			{
				ReportDocument document = (ReportDocument)dataProvider;
				ReportPrinter.printToFrame(document, translation, container);			
			}
			
		}
	}

	public void exportCurrent()
	{
		// Same lookup as printCurrent; export only happens when the selected provider is an
		// ExportableDocument.
		FormattingBase dataProvider = (FormattingBase)dataProviders.get(tabbedPane.getSelectedIndex());
		
		if(dataProvider != null)
		{
			if(dataProvider instanceof ExportableDocument)
			{
				ExportableDocument document = (ExportableDocument)dataProvider;
				ReportExporter.exportToXls(document, translation);			
			}
			
		}
	}

	/**
	 * Builds or reuses a signature-check panel for the current container's first file and shows it
	 * in a dialog. With displayRequested false the dialog appears only when the panel reports
	 * isInvalid().
	 */
	public void checkSignature(final boolean displayRequested)
	{
		String filename							= "";
		File file 								= null;

		DownloadSet equipment 					= null;
		CardFileAccess cardDataInterface 		= null;
		boolean isDataParsedCorrectly			= false;

		// get selected container
		ArrayList equipments					= currentContainer.getEquipments();

		if (!equipments.isEmpty())
		{
			// detect selected card type equipment
			equipment = (DownloadSet)equipments.get(0);																									
			Path[] paths = equipment.getPaths();

			// verify number of given sources
			if(paths.length == 0)
				return;

			filename	= paths[0].toString();
			file 		= new File(filename);

		}
		else
			return;

		// is data cached ?
		if(dataCache.get(filename) != null)
			currentDataPanel = (BaseViewer)dataCache.get(filename);

		else
		{
			currentDataPanel = null;

			if (currentContainer.getContainerInfo().getType() == ContainerType.CONTAINER_CARD)
			{
				if(file.exists())
				{
					try
					{
						// On DataException the accessor stays null and the flag stays false, yet a
						// panel is still built below from those values; other exceptions are not
						// caught here.
						cardDataInterface = CardFactory.detectCardData(filename, equipment.getInfo().getTimestamp());
						cardDataInterface.finish();

						isDataParsedCorrectly = true;
					}
					catch(DataException e)
					{	
						e.printStackTrace();
					}

					CardDataPanel dataPanel = new CardDataPanel();
					currentDataPanel = new CardSignatureCheck(cardDataInterface, dataPanel, isDataParsedCorrectly);
				}
			}

			// if no card, data is from download equipment
			else
			{
				if(file.exists())
				{
					try
					{
						Download deviceMaster = DownloadFactory.fromFile(filename);
						deviceMaster.reset();
						deviceMaster.run();
						
						WorkshopPanel dataPanel = new WorkshopPanel(false);
						// The success flag passed on is true only when the run left no last error.
						currentDataPanel = new WorkshopSignatureCheck(deviceMaster, dataPanel, deviceMaster.getLastError() == null);
					}
					catch(IOException e)
					{
						// An IOException leaves currentDataPanel null, so nothing is cached and no
						// dialog is shown.
						e.printStackTrace();
					}

				} 							
			}

			// Only a panel built for this file is stored under this name.
			if(currentDataPanel == null)
				return;

			// Only reached with a non-null panel, so the cache never holds null values.
			dataCache.put(filename, currentDataPanel);
		}

		// A cached panel is shown again whenever it reports invalid, even without an explicit
		// request.
		if(currentDataPanel.isInvalid() || displayRequested)
		{
			final JPanel contentPane = currentDataPanel.getPanel();
			final String iconUrl = currentDataPanel.getStateIcon();

			final String title = translation.translate("TISCOMPACT_II_SIGNATURE_CHECK_TITLE");
			final String message = translation.translate("TISCOMPACT_II_SIGNATURE_CHECK_MSG");

			// Anonymous dialog: the banner shows the panel's state icon, the content is the panel
			// itself, and the buttons are OK and print.
			StandardDialog standardDialog = new StandardDialog()
			{
				private static final long serialVersionUID = 9133128052838985743L;

				/**
				 * Creates the banner panel, which is the highlighted area in the upper portion of the dialog.
				 *
				 * @return the BannerPanel.
				 */
				@Override
				public JComponent createBannerPanel()
				{
					BannerPanel bannerPanel = new BannerPanel(title, message, JideIconsFactory.getImageIcon(iconUrl));
					bannerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

					return bannerPanel;
				}

				/**
				 * Creates the button panel.
				 *
				 * @return the ButtonPanel.
				 */
				@Override
				public ButtonPanel createButtonPanel()
				{
					ButtonPanel buttonPanel = new ButtonPanel();
					
					final JButton ok = new JButton(UIDefaultsLookup.getString("OptionPane.okButtonText"));
					// The dialog itself is kept as the parent for the print dialog opened from its
					// print button.
					final JDialog owner = this;
					
					ok.setAction(new AbstractAction("OK")
					{
						private static final long	serialVersionUID	= 1L;

						public void actionPerformed(ActionEvent e)
						{
							// OK only records an affirmative result and hides the dialog.
							setDialogResult(RESULT_AFFIRMED);
							setVisible(false);
						}
					});

					JButton print = new JButton(translation.translate("TISCOMPACT_II_PRINT"));
					print.setAction(new AbstractAction(translation.translate("TISCOMPACT_II_PRINT"))
					{	
						private static final long serialVersionUID = 2L;

						public void actionPerformed(ActionEvent e)
						{	
							if(currentDataPanel != null)
							{
								// Printing from the dialog works only when the signature panel is
								// also a ReportDocument; otherwise the button does nothing.
								if(currentDataPanel instanceof ReportDocument)
								{
									ReportDocument document = (ReportDocument)currentDataPanel;
									ReportPrinter.printToDialog(document, translation, owner);
								}
								
							}
						}
					});

					buttonPanel.addButton(ok, "AFFIRMATIVE");
					buttonPanel.addButton(print, "ALTERNATIVE");
					buttonPanel.setSizeConstraint(1);
					buttonPanel.setBorder(BorderFactory.createLineBorder(Color.green, 2));
					buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
					
	
					// Print is both the default button and the default action, so Enter prints
					// rather than closing.
					getRootPane().setDefaultButton(print);
					this.setDefaultAction(print.getAction());

					return buttonPanel;
				}

				@Override
				public JComponent createContentPanel()
				{
					// The panel's preferred size is set to 550 by 440 each time the content is
					// created.
					contentPane.setPreferredSize(new Dimension(550, 440));
					return contentPane;
				}

			};

			standardDialog.pack();
			standardDialog.setLocationRelativeTo(contentPane);
			standardDialog.setVisible(true);
		}

	}
	
	//**************************************************************************************************
	//Show the option dialog
	//**************************************************************************************************
	public void showOptions()
	{
		// Opens the option dialog over the main frame.
		OptionDialog.showOptionDialog(container);
	}
	
}
