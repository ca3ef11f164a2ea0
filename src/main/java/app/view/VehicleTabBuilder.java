/*
 * Fills the viewer's tabs for a vehicle container. It opens the first file of the first equipment
 * as a Download, runs it, and adds tabs for whichever sections report as loaded: technical data,
 * common data, events and faults, overspeeding, speed profile. Each tab pairs a panel with a
 * viewer built on the same Download. An exception stops further tabs but keeps those already
 * added. If no tab was added, a message tab with a null provider is added, which disables print,
 * export and the signature check.
 */
package app.view;

import app.vehicle.VehicleDownloadPanel;
import app.statistics.DriverStatisticsPanel;
import app.viewer.common.CommonDataReport;
import app.viewer.speed.SpeedProfileReport;
import app.reminder.MessagePanel;
import calibration4.CalibrationRecordPanel;
import card.ui.CardNumberPanel;
import card.ui.OverspeedingPanel;
import container.ContainerRecord;
import container.ContainerType;
import download.DownloadFactory;
import downloadapi.Download;
import valrotix.download.DownloadSet;
import translation.ResourceTranslator;
import ui.technicaldata.TechnicalDataViewer;
import viewer.EventsFaultsViewer;
import viewer.OverspeedingViewer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

public class VehicleTabBuilder
{
	//**************************************************************************************************
	// member variables
	//**************************************************************************************************

	private ResourceTranslator	translation;
	private Viewer				viewer;

	//**************************************************************************************************
	// initialize instance
	//**************************************************************************************************

	public VehicleTabBuilder(ResourceTranslator translation, Viewer viewer)
	{
		// Only stores the references; no tabs are built until showVehicleData is called.
		this.viewer 		= viewer;
		this.translation	= translation;
	}

	//**************************************************************************************************
	// build the data tabs of a vehicle container
	//**************************************************************************************************

	public void showVehicleData(ContainerRecord container)
	{
		// Clearing first keeps Viewer's provider list aligned with the tabs; a non-vehicle
		// container ends with just the no-data tab.
		viewer.clearTabs();

		try
		{

			if (container.getContainerInfo().getType() == ContainerType.CONTAINER_VEHICLE)
			{
				ArrayList equipments = container.getEquipments();

				if(!equipments.isEmpty())
				{
					// Only the first equipment is read; a cast failure or an empty path array is
					// caught below.
					DownloadSet equipment = (DownloadSet)equipments.get(0);
					Path[] paths = equipment.getPaths();

					if(Files.exists(paths[0]))
					{
						// The path is made absolute before being handed to the factory as a
						// string.
						Download deviceMaster = DownloadFactory.fromFile(paths[0].toAbsolutePath().toFile().toString());
						// reset() then run() must both happen before any is...() query below, as
						// all tabs read state produced by them.
						deviceMaster.reset();
						deviceMaster.run();

						if(deviceMaster.isTechnicalDataLoaded())
						{
							CalibrationRecordPanel jPanelTechnicalData = new CalibrationRecordPanel(translation);
							viewer.addTab(translation.translate("TECHNICAL_DATA_TAB"), jPanelTechnicalData, new TechnicalDataViewer(translation, deviceMaster, jPanelTechnicalData, "UTC"));
						}

						if(deviceMaster.isOverviewLoaded())
						{
							VehicleDownloadPanel jPanelCommonData = new VehicleDownloadPanel(translation);
							viewer.addTab(translation.translate("COMMON_DATA_MASS_TAB"), jPanelCommonData, new CommonDataReport(translation, deviceMaster, jPanelCommonData, "UTC"));
						}

						// Event, fault and overspeeding tabs are all gated by isEventsAndFaultsLoaded(); without
						// it none of them appear even if the log has records.
						if(deviceMaster.isEventsAndFaultsLoaded())
						{

							// Either kind of record is enough: for example, 0 event records and 3
							// detailed records still add the events and faults tab.
							if(deviceMaster.getEventsAndFaults().getEventRecords().length > 0 || deviceMaster.getEventsAndFaults().getDetailedRecords().length > 0)
							{
								CardNumberPanel jPanelEventsFaultsEventsFaultData = new CardNumberPanel(translation);
								viewer.addTab(translation.translate("EVENTS_AND_FAULTS_TAB"), jPanelEventsFaultsEventsFaultData, new EventsFaultsViewer(translation, deviceMaster, jPanelEventsFaultsEventsFaultData, "UTC"));
							}

							// Overspeeding gets its own tab only when the count is at least 1,
							// independent of whether the events tab was added.
							if(deviceMaster.getEventsAndFaults().getOverspeedingCount() > 0)
							{
								OverspeedingPanel jPanelEventsFaultsOverspeeding = new OverspeedingPanel(translation);
								viewer.addTab(translation.translate("OVERSPEEDINGS_TAB"), jPanelEventsFaultsOverspeeding, new OverspeedingViewer(translation, deviceMaster, jPanelEventsFaultsOverspeeding, "UTC"));
							}

						}

						if (deviceMaster.isDetailedSpeedLoaded())
						{
							DriverStatisticsPanel jPanelMassmemorySummary = new DriverStatisticsPanel(translation, "50", "80", "UTC");
							viewer.addTab(translation.translate("SPEEDPROFILE_TAB"), jPanelMassmemorySummary, new SpeedProfileReport(translation, deviceMaster, jPanelMassmemorySummary, "UTC"));
						}

					}

				}

			}

		}
		catch (Exception e)
		{
			// Whatever tabs were added before the exception stay in place.
			e.printStackTrace();
		}

		// The message tab's null provider is what updateFunctionButtons reads to disable print,
		// export and the signature check.
		if(viewer.getTabCount() == 0)
			viewer.addTab("NoDataToDisplay", new MessagePanel(translation, "NO_DATA_TO_DISPLAY_TITLE", "NO_DATA_TO_DISPLAY_MESSAGE"), null);
	}

}
