/*
 * Fills the viewer's tabs for a card container. It clears the old tabs, opens the first file of
 * the first equipment through CardFactory, and adds one tab for each data section the card
 * accessor reports. Each tab pairs a panel with a presenter built on that same accessor. Tabs are
 * added in a fixed order: calibration, common data, events and faults, activities, vehicles used.
 * If nothing was added, a single message tab with a null data provider is added, which Viewer
 * treats as having nothing to print, export or check.
 */
package app.view;

import app.activity.ActivityChangesPanel;
import app.calibration2.CalibrationViewer;
import app.cardinfo.CardInfoPanel;
import app.reminder.MessagePanel;
import app.ui.activity.DriverActivityPanel;
import app.ui.events.CardEventsAndFaultsReport;
import app.ui.vehicle.VehicleRegNumberPanel;
import app.vehicles.VehiclesUsedViewer;
import calibration3.CalibrationPanel;
import card.CardFactory;
import container.ContainerRecord;
import container.ContainerType;
import overview.OverviewPresenter;
import valrotix.api.CardFileAccess;
import valrotix.download.DownloadSet;
import translation.ResourceTranslator;
import usage.VehicleUsagePanel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

public class CardTabBuilder
{
	//**************************************************************************************************
	// member variables
	//**************************************************************************************************

	private ResourceTranslator	translation;
	/**
	 * Receives the tabs through clearTabs and addTab, and is asked for the tab count at the end.
	 */
	private Viewer				viewer;

	//**************************************************************************************************
	// initialize instance
	//**************************************************************************************************

	public CardTabBuilder(ResourceTranslator translation, Viewer viewer)
	{
		this.viewer 		= viewer;
		this.translation	= translation;

		// initialize has an empty body, so construction only stores the two references.
		initialize();
	}

	private void initialize()
	{
	}

	//**************************************************************************************************
	// build the data tabs of a card container
	//**************************************************************************************************

	public void showCardData(ContainerRecord container)
	{
		// Clearing first also empties Viewer's provider list, so tab i and provider i stay
		// aligned; a non-card container ends with just the no-data tab.
		viewer.clearTabs();

		// if card data
		try
		{
			if (container.getContainerInfo().getType() == ContainerType.CONTAINER_CARD)
			{
				// Only the first equipment is read; any further entries are ignored.
				ArrayList equipments = container.getEquipments();

				if (!equipments.isEmpty())
				{
					DownloadSet equipment	= (DownloadSet)equipments.get(0);
					// An empty path array makes paths[0] throw ArrayIndexOutOfBoundsException,
					// which the catch below absorbs, so the result is the no-data tab.
					Path[] paths = equipment.getPaths();

					if(Files.exists(paths[0]))
					{
						// The download date comes from the equipment info; the card type is read
						// from the file.
						CardFileAccess cardDataInterface = CardFactory.detectCardData(paths[0].toAbsolutePath().toFile().toString(), equipment.getInfo().getTimestamp());
						// finish() runs once on the new accessor, before any of the queries below
						// decide which tabs to add.
						cardDataInterface.finish();

						if(cardDataInterface.isKeysPresent())
						{
							CalibrationPanel jPanelTechnicalDataCalibration = new CalibrationPanel(translation);
							viewer.addTab(translation.translate("CALIBRATION_TAB"), jPanelTechnicalDataCalibration, new CalibrationViewer(translation, cardDataInterface, jPanelTechnicalDataCalibration, "UTC"));
						}

						// always show common data
						CardInfoPanel jPanelCommonData = new CardInfoPanel(translation);
						// Added whenever the file exists and detection succeeded, so a parsed card
						// always has at least this tab.
						viewer.addTab(translation.translate("COMMON_DATA_CARD_TAB"), jPanelCommonData, new OverviewPresenter(translation, cardDataInterface, jPanelCommonData));

						// show events and faults
						if(cardDataInterface.isParsed() && cardDataInterface.isEmpty())
						{
							VehicleRegNumberPanel jPanelEventsAndFaultsEventsAndFaults = new VehicleRegNumberPanel(translation);
							viewer.addTab(translation.translate("EVENTS_AND_FAULTS_TAB"), jPanelEventsAndFaultsEventsAndFaults, new CardEventsAndFaultsReport(translation, cardDataInterface, jPanelEventsAndFaultsEventsAndFaults, "UTC"));
						}

						// if activities available, show card activities
						if(cardDataInterface.isAvailable() && cardDataInterface.hasActivityData())
						{
							DriverActivityPanel jPanelControlCardActivities = new DriverActivityPanel(translation, "UTC");
							viewer.addTab(translation.translate("ACTIVITIES_TAB"), jPanelControlCardActivities, new ActivityChangesPanel(translation, cardDataInterface, jPanelControlCardActivities, "UTC"));
						}

						// if vehicle numbers available, show vehicle numbers
						if(cardDataInterface.isStored())
						{
							VehicleUsagePanel jPanelVehiclesUsed = new VehicleUsagePanel(translation);
							viewer.addTab(translation.translate("VEHICLE_USED_TAB"), jPanelVehiclesUsed, new VehiclesUsedViewer(translation, cardDataInterface, jPanelVehiclesUsed, "UTC"));
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// An exception part way through keeps the tabs already added, so the no-data check
			// below then finds a nonzero count and adds no message tab.
			e.printStackTrace();
		}

		// if no data available add a message panel
		if (viewer.getTabCount() == 0)
			viewer.addTab("NoDataToDisplay", new MessagePanel(translation, "NO_DATA_TO_DISPLAY_TITLE", "NO_DATA_TO_DISPLAY_MESSAGE"), null);
	}

}
