/*
 * Builds a read-only driver statistics view: a date picker, a speed chart and three labelled text
 * fields (average speed, overspeed count, driven distance), stacked in a borderless scroll pane.
 * Everything is built once in the constructor, so the width and height strings must parse as
 * integers at that point. Callers reach the chart and date picker through the getters and push
 * preformatted text into the fields through the setters. Label texts come from the inherited
 * translator, or are the raw keys when it is null.
 */
package app.statistics;

import com.jidesoft.combobox.DateComboBox;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import app.activity2.SpeedGraph;
import app.calendar.ActivityDateComboBox;
import app.prideria.ColorScheme;
import app.widgets.TextInputPanel;
import translation.ResourceTranslator;

public class DriverStatisticsPanel extends TextInputPanel {

	private static final long serialVersionUID = -8666036957765825653L;

		//Labels
		private JPanel statsPanel = new JPanel();
		private JLabel averageSpeedLabel = new JLabel(); 
		private JTextField averageSpeedField = new JTextField(); 
		private JLabel overspeedCountLabel = new JLabel(); 
		private JTextField overspeedCountField = new JTextField(); 
		private JLabel distanceLabel = new JLabel(); 
		private JTextField distanceField = new JTextField();
		private SpeedGraph speedChart;
		private ActivityDateComboBox dateComboBox;
		/**
		 * Parsed from the constructor's width and height strings and used only to size the chart
		 * markers.
		 */
		private int chartWidth; 
		private int chartHeight; 
		/**
		 * The same id configures both the chart and the date picker, so the two show dates in one
		 * zone.
		 */
		private String timeZoneId;

		/**
		 * Both size strings are trimmed and then parsed, so "400 " is accepted but "400px" throws
		 * NumberFormatException and no panel is produced.
		 */
		public DriverStatisticsPanel(ResourceTranslator translation, String width, String height, String timeZoneId) {
			super(translation);
			this.chartWidth = Integer.parseInt(width.trim());
			this.chartHeight = Integer.parseInt(height.trim());
			this.timeZoneId = timeZoneId;
			buildLayout();
		}

		private void buildLayout() {	
						
			//Initialise panel layout
			
			this.setLayout(new GridBagLayout());
									
			BasicStroke stroke = new BasicStroke( 2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER );			
		
			// The chart gets its zone, a 2-pixel round-capped stroke, its colour and its marker
			// size before it is added to the layout.
			speedChart = new SpeedGraph(null,null);
			speedChart.setTimeZone(this.timeZoneId);
			speedChart.setStroke(stroke);
			speedChart.setColor(ColorScheme.graphColor);
			speedChart.setMarkers(this.chartWidth, this.chartHeight);		
			
			// TimeZone.getTimeZone falls back to GMT for an unknown id, so the picker can end up
			// in GMT while the chart was given the raw id string.
			dateComboBox = new ActivityDateComboBox	(TimeZone.getTimeZone(this.timeZoneId));	
			dateComboBox.setShowTodayButton(false);
			dateComboBox.setShowNoneButton(false);
			dateComboBox.setShowWeekNumbers(false);
			dateComboBox.setPreferredSize(new Dimension(100,20));		
			
			//Statistics
			statsPanel.setLayout(new GridBagLayout());
			// These fields are output only; their text arrives through setAverageSpeed,
			// setOverspeedCount and setDistance.
			averageSpeedField.setEditable(false);
			overspeedCountField.setEditable(false);
			distanceField.setEditable(false);
			
			// Labels sit in column 0 with weight 0, and fields sit in column 1 with weight 1.0, so
			// any extra space goes to the fields.
			statsPanel.add(averageSpeedLabel,new GridBagConstraints(0, 0, 1, 1, 0.0,0.0
		           ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			statsPanel.add(averageSpeedField,new GridBagConstraints(1, 0, 1, 1, 1.0,1.0
		           ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			statsPanel.add(overspeedCountLabel,new GridBagConstraints(0, 1, 1, 1, 0.0,0.0
			           ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			statsPanel.add(overspeedCountField,new GridBagConstraints(1, 1, 1, 1, 1.0,1.0
			           ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
			statsPanel.add(distanceLabel,new GridBagConstraints(0, 2, 1, 1, 0.0,0.0
			           ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 4, 4), 0, 0));
			statsPanel.add(distanceField,new GridBagConstraints(1, 2, 1, 1, 1.0,1.0
			           ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 4, 4), 0, 0));
			
			JPanel panel = new JPanel();
			panel.setBackground(ColorScheme.panelBackground);
			panel.setLayout(new GridBagLayout());
			panel.add(dateComboBox,new GridBagConstraints(0, 0, 2, 1, 1.0,0.0
			           ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(4, 6, 4, 6), 0, 0));
			// Row 1 holds no component, and GridBagLayout gives an empty row no height, so the
			// chart sits directly below the picker, separated only by its 16-pixel top inset.
			panel.add(speedChart,new GridBagConstraints(0, 2, 2, 1, 1.0,0.0
			           ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(16, 6, 10, 6), 0, 0));
			// Only the statistics block has weighty 1.0 here, so extra height is given to its row
			// rather than to the chart.
			panel.add(statsPanel,new GridBagConstraints(0, 3, 2, 1, 1.0,1.0
			           ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
			
			//Content Scroll
			JScrollPane contentViewPane = new JScrollPane (panel);
			contentViewPane.setBorder(BorderFactory.createEmptyBorder());
			this.add(contentViewPane,new GridBagConstraints(0, 0, 1, 1, 1.0,1.0
		           ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			
			// Texts are set only after every label exists, and transparency is applied once all
			// components are in place.
			refreshTexts();
			makeTransparent();			
		
		}
		
		private void makeTransparent() {
									
			statsPanel.setOpaque(false);
			averageSpeedField.setOpaque(false);
			overspeedCountField.setOpaque(false);
			distanceField.setOpaque(false);
			
		
		}


		 public void refreshTexts() {

			// Without a translator, the labels show the translation keys themselves.
			if(translation!=null){
				
				averageSpeedLabel.setText(translation.translate("AVERAGE_SPEED_VALUE"));
				overspeedCountLabel.setText(translation.translate("NUMBER_OF_OVERSPEEDINGS"));
				distanceLabel.setText(translation.translate("DRIVEN_DISTANCE"));
				
			} else {

				averageSpeedLabel.setText("AVERAGE_SPEED_VALUE");
				overspeedCountLabel.setText("NUMBER_OF_OVERSPEEDINGS");
				distanceLabel.setText("DRIVEN_DISTANCE");						
			}			
		}		
		 
		public DateComboBox getDateComboBox() {
			return dateComboBox;
		}

		public SpeedGraph getSpeedChart() {
			return speedChart;
		}

		public void setAverageSpeed(String s){
			averageSpeedField.setText(s);
		}
		public void setOverspeedCount(String s){
			overspeedCountField.setText(s);
		}
		public void setDistance(String s){
			distanceField.setText(s);
		}
}
