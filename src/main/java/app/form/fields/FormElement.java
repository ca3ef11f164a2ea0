/*
 * Holds form elements as a tree of doubly linked sibling chains, where each element points to its
 * page, parent, first child and neighbours, and converts whole pages to and from JDOM XML. load
 * parses a stream into WizardPage objects, and readElement walks each page's XML, creates the
 * concrete fields and adds them through insertElement. insertElement links each new field after
 * the page's current element, assigns its grid row and id, and places its Swing components on the
 * parent. toXml and writeElements walk the same chains back into XML. The page's currentElement,
 * number counter and language are shared state that insertion, removal, selection and the
 * translation collectors read and change, while subclasses supply components, constraints and
 * titles.
 */
package app.form.fields;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Abstract base for all GUI components<br>
 * The form elements are organized in a two-dimensional linked list. The list
 * has a sibling hierarchy where the elements are arranged on the same level.
 * The parent hierarchy is representing the containment of GUI components. The
 * rule is to build first the sibling hierarchy and afterwards the parent
 * hierarchy. Each element has a link to the first child to access the child
 * elements.
 * 
 */
public abstract class FormElement implements MouseListener {
	/**
	 * These values are also the XML tag names: readElement switches on the tag name with exact,
	 * case-sensitive matching, while the tree code compares types with equalsIgnoreCase.
	 */
	public static final String	WIZARD_PAGE				= "WIZARDPAGE";			// Generic page container
	public static final String	TEXT_FIELD				= "TEXTFIELD";			// Generic text field
	public static final String	CHECK_BOX				= "CHECKBOX";			// Generic checkbox
	public static final String	RADIO_BUTTON			= "RADIOBUTTON";		// Generic radiobutton
	public static final String	GROUP_BOX				= "GROUPBOX";			// Generic groupbox container
	public static final String	TRUE_FALSE				= "TRUE_FALSE";
	public static final String	DOUBLE_CHECKBOX			= "DOUBLE_CHECKBOX";
	public static final String	TRUE_FALSE_LABEL		= "TRUE_FALSE_LABLE";
	public static final String	TEXT_AREA				= "TEXTAREA";
	/**
	 * On a page this is written as the Number attribute of its XML element and is embedded in
	 * every generated element id.
	 */
	protected int				pageNumber				= 1;					// The number of the page
	/**
	 * On a page this is the counter that insertElement hands out with a post-increment; on any
	 * other element it is the running number written as its Number attribute.
	 */
	protected int				number					= 1;					// The running number of the element
	protected int				gridX					= 0;					// The x position in the grid
	protected int				gridY					= 0;					// The y position in the grid
	/**
	 * insertElement uses this as the column span when it re-adds the page panel below the last
	 * row.
	 */
	protected int				gridWidth				= 3;					// The grid with extend over 3 columns
	protected String			type;											// The type of the element
	protected boolean			selected				= false;				// If the element is currently selected
	/**
	 * Created lazily on the parent the first time a radio button is inserted under it, so all
	 * radio buttons under one parent become mutually exclusive.
	 */
	private ButtonGroup			buttonGroup				= null;
	/**
	 * Read and written through page.currentElement by insertElement, removeElement and
	 * mouseReleased, so in practice only the page's copy matters.
	 */
	protected FormElement		currentElement;									// The current active element
	protected FormElement		page;											// The page containing this element
	protected FormElement		parent;											// The next parent in the parent hierarchy
	/**
	 * Only group boxes and pages are descended into by the recursive walks, so children of other
	 * types are never visited.
	 */
	protected FormElement		firstChild;										// The first child (in the sibling hierarchy)
	protected FormElement		prev;											// The next predecessor
	protected FormElement		next;											// The next follower
	protected ControlListener	listener;										// Listener for the control events
	/**
	 * readElement only ever raises this to the largest language list size it has seen; it never
	 * lowers it.
	 */
	protected int				languageCount			= 0;					// The number of languages
	/**
	 * Converted from the default locale's language code by app.locale.Language; most methods read
	 * the page's copy rather than this element's.
	 */
	protected String			language				= app.locale.Language.fromIso6392Code(Locale.getDefault().getLanguage().toString())
																					.toString();				// The current language
	protected FieldProperty		property;										// The field properties
	/**
	 * For a page, insertElement moves this panel behind the last element each time something is
	 * added.
	 */
	protected JPanel			panel;											// The panel containing the component

	/**
	 * 
	 * Constructor
	 * 
	 * @param type
	 *            The type of this element
	 */
	public FormElement(String type) {
		// A FieldProperty exists from construction on, so the property getters never see a null
		// property; applyProperty later replaces it with a copy.
		this.type = type;
		property = new FieldProperty(this.type);
	}

	/**
	 * 
	 * Create the record
	 * 
	 * @return The new created element
	 */
	public Element toXml() {
		// The root element is built from the page, not from this element: its tag is the page's
		// type and its Number is pageNumber.
		FormElement next = this.page;
		Element root = new Element(next.type);
		root.setAttribute("Number", Integer.toString(next.pageNumber));

		Element visible = new Element("Visible");
		visible.addContent(Boolean.toString(this.property.isVisible()));
		root.addContent(visible);

		Element mandatory = new Element("Mandatory");
		mandatory.addContent(Boolean.toString(this.property.isMandatory()));
		root.addContent(mandatory);

		Element elementID = new Element("ElementID");
		elementID.addContent(this.property.getElementId());
		root.addContent(elementID);

		Element defaultTranslation = new Element("DefaultTranslation");
		defaultTranslation.addContent(this.property.getDefaultTranslation());
		root.addContent(defaultTranslation);

		Element defaultPrintoutTranslation = new Element("DefaultPrintoutTranslation");
		// The printout default comes from the page's label, while the other values above come from
		// this element's property.
		defaultPrintoutTranslation.addContent(next.property.getLabel());
		root.addContent(defaultPrintoutTranslation);

		// Both loops go over the same language list, so the XML holds every Translation first and
		// then every PrintoutTranslation, in the same language order.
		ArrayList languages = this.property.getLanguages();

		for (int i = 0; i < languages.size(); i++) {
			Element language = new Element("Translation");
			language.addContent(property.getTranslation((String) languages.get(i)));
			language.setAttribute("Language", (String) languages.get(i));
			root.addContent(language);
		}

		for (int i = 0; i < languages.size(); i++) {
			Element language = new Element("PrintoutTranslation");
			language.addContent(property.getAdditionalTranslation((String) languages.get(i)));
			language.setAttribute("Language", (String) languages.get(i));
			root.addContent(language);
		}

		// Nested elements are appended after all the property children; readElement depends on
		// this order because it skips exactly that many leading children before reading nested
		// ones.
		next = this.page.firstChild;

		if (next != null) {
			next.writeElements(root, next);
		}

		return root;
	}

	/**
	 * 
	 * Load the form from a file
	 * 
	 * @param file
	 *            The file
	 * @return The loaded form-
	 */
	public static ArrayList load(File file, ControlListener listener) {
		// A missing file is printed and gives null, whereas a parse failure in the stream overload
		// gives an empty list, so callers must handle both results.
		try {
			return FormElement.load(new FileInputStream(file), listener);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 
	 * Load the form from an input stream
	 * 
	 * @param is
	 *            The input stream
	 * @return The loaded form-
	 */
	public static ArrayList load(InputStream is, ControlListener listener) {
		// If building fails, the exception is printed and document stays null, so the method
		// returns an empty list instead of throwing.
		Document document = null;
		ArrayList result = new ArrayList();

		try {
			SAXBuilder builder = new SAXBuilder();
			// Do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = builder.build(is);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (document != null) {
			Element root = document.getRootElement();
			// Only direct WIZARDPAGE children of the root are read; any other top-level tags are
			// ignored.
			List pages = root.getChildren(FormElement.WIZARD_PAGE);

			for (int i = 0; i < pages.size(); i++) {
				if (pages.get(i) instanceof Element) {
					Element page = (Element) pages.get(i);
					// The page is created with its index in the list, and readElement later
					// overwrites pageNumber with the Number attribute from the XML.
					FormElement wizardPage = new WizardPage(i);
					wizardPage.setListener(listener);
					// Passing the page both as XML source and as target selects the WIZARD_PAGE
					// branch, which applies the page's properties and then reads its nested
					// elements into it.
					FormElement.readElement(page, wizardPage, listener);
					result.add(wizardPage);
				}
			}

		}

		return result;
	}

	/**
	 * 
	 * Get the field properties
	 * 
	 * @return The properties
	 */
	public FieldProperty getProperty() {
		return this.property;
	}

	/**
	 * 
	 * Apply new field properties
	 * 
	 * @param property
	 *            The properties to apply
	 */
	public void applyProperty(FieldProperty property) {
		// The argument is cloned, so this element does not share the caller's instance and later
		// edits to that instance do not change it.
		this.property = property.clone();
		// The lookup uses the page's language, so page must already be set; this is why
		// readElement calls insertElement, which assigns page, before applyProperty.
		String title = this.property.getTranslation(this.page.language);

		// Only a null translation falls back to the default; a blank result such as "  " fails the
		// trim check below and the element id becomes the title.
		if (title == null) {
			title = this.property.getDefaultTranslation();
		}

		if ((title != null) && (title.trim().length() > 0)) {
			this.setTitle(title);
		}
		else {
			this.setTitle(this.property.getElementId());
		}

		this.setVisible(this.property.isVisible());
		// A hidden field is never shown as mandatory, but the property keeps its mandatory flag,
		// and writeElements saves that flag unchanged.
		this.setMandatory(this.property.isMandatory() && this.property.isVisible());
	}

	/**
	 * 
	 * Insert a new element at the current position.<br>
	 * The property to insert always must have the current page as reference.
	 * 
	 * @param element
	 *            The new element to be inserted
	 */
	public void insertElement(FormElement element) {
		// The insertion point is the page's current element; this element only supplies the page,
		// so any element of the page can be the receiver.
		FormElement parent = this.page.currentElement.parent;
		FormElement selection = this.page.currentElement;
		element.page = this.page;

		if (selection.type.equalsIgnoreCase(FormElement.GROUP_BOX) || selection.type.equalsIgnoreCase(FormElement.WIZARD_PAGE)) {
			// When the container is empty, the new element becomes its first child at grid (0, 0),
			// and the container is used as the parent.
			if (selection.firstChild == null) {
				selection.firstChild = element;
				element.parent = selection;
				parent = selection;
				element.gridX = 0;
				element.gridY = 0;
			}
			else {
				// Only a group box becomes the parent in this branch; for a selected page the
				// parent stays the selection's own parent.
				if (selection.type.equalsIgnoreCase(FormElement.GROUP_BOX)) {
					parent = selection;
				}

				selection.setSelected(false);

				// The empty loop walks to the last child, so the new element is appended at the
				// end of the container's chain.
				for (selection = selection.firstChild; selection.next != null; selection = selection.next) {
				}

				element.prev = selection; // new Link

				if (selection.next != null) {
					selection.next.prev = element;
				}

				element.next = selection.next;
				selection.next = element;
				element.parent = parent;
				// The element takes the last child's column and the row below it; for example, a
				// last child at gridY 3 gives the new element gridY 4.
				element.gridX = selection.gridX;
				element.gridY = selection.gridY + 1;
			}
		}
		else {
			// For a leaf selection, the element is spliced directly after it in the same chain,
			// with the same parent and column and one row lower.
			element.prev = selection;

			if (selection.next != null) {
				selection.next.prev = element;
			}

			element.next = selection.next;
			selection.next = element;
			element.parent = parent;
			element.gridX = selection.gridX;
			element.gridY = selection.gridY + 1;

			if (selection.type.equalsIgnoreCase(FormElement.WIZARD_PAGE)) {
				selection.gridY++;
			}
		}

		// This post-increment overwrites any number set earlier, so numbers follow insertion
		// order; for example, a page counter of 4 gives the element 4 and leaves the page at 5.
		element.number = this.page.number++;

		// For example, a TEXTFIELD inserted as number 5 on page 2 gets the id and title
		// "TEXTFIELD_P2_E5"; readElement replaces both through applyProperty afterwards.
		String name = element.type + "_P" + this.page.pageNumber + "_E" + element.number;
		element.getProperty().setElementId(name);
		element.setTitle(name);

		if (element.type.equalsIgnoreCase(FormElement.RADIO_BUTTON)) {
			if (parent.buttonGroup == null) {
				parent.buttonGroup = new ButtonGroup();
			}

			// The first component of a radio button element must be an AbstractButton, or this
			// cast fails.
			parent.buttonGroup.add((AbstractButton) element.getComponents()[0]);
		}

		// Every following sibling moves down one row, and its components are removed and placed
		// again with the constraints now returned by getConstraints.
		for (FormElement next = element.next; next != null; next = next.next) { // All next elements will be repositioned
			next.gridY++;

			this.removeComponents(parent, next);
			this.placeComponents(parent, next);
		}

		this.placeComponents(parent, element);

		// The panel is re-added at the parent's current gridY, which is then post-incremented;
		// with weights of 1.0 and BOTH fill it takes up the remaining space below the elements.
		if (parent.type.equalsIgnoreCase(FormElement.WIZARD_PAGE)) { // move the page panel behind the last element
			parent.removeComponent(parent.panel);
			parent.addComponentWithConstraints(parent.panel,
					new GridBagConstraints(parent.gridX, parent.gridY++, this.gridWidth, 1, 1.0, 1.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}

		// The selection moves to the new element; in the container branch, selection now holds the
		// last child rather than the element selected before.
		element.setSelected(true);
		selection.setSelected(false);
		this.page.currentElement = element;
		if (this.listener != null) {
			// The listener receives the receiver of this call, not the inserted element.
			this.listener.elementSelected(this);
		}
		this.page.refresh();
	}

	/**
	 * 
	 * Remove an element
	 * 
	 * @param element
	 *            The element to be removed with the current page as reference
	 */
	public void removeElement(FormElement element) {
		// The new selection is the next sibling, or else the previous one, or else the parent; for
		// example, removing the only child of a group box leaves firstChild null and selects the
		// group box.
		FormElement parent = element.parent;
		FormElement selection = null;
		FormElement prev = element.prev;
		FormElement next = element.next;

		if (next != null) {
			next.prev = prev;

			if (selection == null) {
				selection = next;
			}
		}

		if (prev != null) {
			prev.next = next;

			if (selection == null) {
				selection = prev;
			}
		}
		else {
			// An element with no predecessor was the first child, so the parent's firstChild moves
			// on to its successor.
			parent.firstChild = next;

			if (selection == null) {
				selection = parent;
			}
		}

		element.setSelected(false);

		// Only the element's own components leave the parent; its children stay attached to it and
		// are detached from the tree with it.
		this.removeComponents(parent, element);
		selection.setSelected(true);
		if (listener != null) listener.elementSelected(selection);
		this.page.currentElement = selection;

		// This mirrors insertElement: each later sibling moves up one row and is placed again.
		while (next != null) { // All next elements will be repositioned
			next.gridY--;

			this.removeComponents(parent, next);
			this.placeComponents(parent, next);

			next = next.next;
		}

		this.page.refresh();
		if (this.listener != null) {
			this.listener.elementSelected(this);
		}
	}

	/**
	 * 
	 * Remove the current element
	 */
	public void removeSelected() {
		// This uses this element's currentElement, which insertion and selection keep up to date
		// on the page, so it is meant to be called on the page.
		this.removeElement(this.currentElement);
	}

	/**
	 * 
	 * Get the current selected element
	 * 
	 * @return The current selected element
	 */
	public FormElement getSelected() {
		return this.currentElement;
	}

	/**
	 * 
	 * Get all translations for the currently used form<br>
	 * Only the technical element IDs and the corresponding translations are
	 * collected.
	 * 
	 * @return The collected translations
	 */
	public Properties collectPageTranslations() {
		// Each entry maps an element id to its title in the page's language, taken from the
		// translation, else the default translation, else the id itself.
		Properties prop = new Properties();

		String title = this.page.property.getTranslation(this.page.language);

		if (title == null) {
			title = this.page.property.getDefaultTranslation();
		}

		// Unlike collectTitles, this test does not trim, so a title of blanks only is kept for the
		// page but replaced by the id for its descendants.
		if ((title != null) && (title.length() > 0)) {
			prop.put(this.page.property.getElementId(), title);
		}
		else {
			prop.put(this.page.property.getElementId(), this.page.property.getElementId());
		}

		FormElement next = this.page.firstChild;
		this.collectTitles(next, prop, this.page.language);

		return prop;
	}

	/**
	 * 
	 * Get all translations for the currently used form<br>
	 * Only the element IDs and the corresponding translations are collected.
	 * 
	 * @return The collected translations
	 */
	public Properties collectElementTranslations() {
		Properties prop = new Properties();

		// The branch is chosen by this element's type, but every value below is read from the
		// page's property.
		if (this.type.equals(FormElement.TRUE_FALSE_LABEL)) {
			String title1 = this.page.property.getTrueTranslation(this.page.language);

			if (title1 == null) {
				title1 = this.page.property.getHelpTranslation();
			}

			if ((title1 != null) && (title1.length() > 0)) {
				// True/false labels produce two keys; for an id X these are "X_1" for the true
				// text and "X_2" for the false text.
				prop.put(this.page.property.getElementId() + "_1", title1);
			}
			else {
				prop.put(this.page.property.getElementId() + "_1", this.page.property.getElementId());
			}

			String title2 = this.page.property.getFalseTranslation(this.page.language);

			if (title2 == null) {
				title2 = this.page.property.getAltText();
			}

			if ((title2 != null) && (title2.length() > 0)) {
				prop.put(this.page.property.getElementId() + "_2", title2);
			}
			else {
				prop.put(this.page.property.getElementId() + "_2", this.page.property.getElementId());
			}
		}
		else {
			// Other types use the printout translation, then the label, then the id.
			String title = this.page.property.getAdditionalTranslation(this.page.language);

			if (title == null) {
				title = this.page.property.getLabel();
			}

			if ((title != null) && (title.length() > 0)) {
				prop.put(this.page.property.getElementId(), title);
			}
			else {
				prop.put(this.page.property.getElementId(), this.page.property.getElementId());
			}
		}

		FormElement next = this.page.firstChild;
		this.collectTranslations(next, prop, this.page.language);

		return prop;
	}

	/**
	 * 
	 * Get all elements in the form
	 * 
	 * @return All form elements
	 */
	public ArrayList getElements() {
		// The page comes first, followed by a depth-first walk in which each element is followed
		// by its children before its next sibling.
		ArrayList elements = new ArrayList();
		elements.add(this.page);
		this.collectElements(this.page.firstChild, elements);

		return elements;
	}

	/**
	 * 
	 * Set a new language for the translations
	 * 
	 * @param currentLanguage
	 *            The language
	 */
	public void setLanguage(String currentLanguage) {
		// The walk starts at the first child, so the page's own title is not reset here.
		this.page.language = currentLanguage;

		FormElement next = this.page.firstChild;
		this.refreshTitles(next);
	}

	/**
	 * 
	 * Get the currently used language
	 * 
	 * @return The language
	 */
	public String getLanguage() {
		return this.page.language;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	public abstract boolean isPage();

	public abstract boolean isVisible();

	public abstract void setTitle(String title);

	public abstract String getTitle();

	public abstract void setValue(Object value);

	public abstract Object getValue();

	public abstract Map getTranslations();

	public abstract void setVisible(boolean flag);

	public abstract void setMandatory(boolean flag);

	public abstract void setEditable(boolean flag);

	public abstract void removeComponent(Component component);

	public abstract void refresh();

	public abstract void setSelected(boolean flag);

	public abstract void addComponentWithConstraints(Component c, GridBagConstraints constraints);

	public abstract void setMinimumSize(Dimension dim);

	public abstract void setPreferredSize(Dimension dim);

	public abstract void setMaximumSize(Dimension dim);

	public boolean isSelected() {
		return this.selected;
	}

	public abstract void setListener(ControlListener listener);

	/**
	 * @see java.awt.event.MouseListener#mouseClicked(MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		// A click on an unselected element moves the page's selection to it; the listener is told
		// about every release, even on an element that was already selected.
		if (!selected) {
			setSelected(true);
			this.page.currentElement.setSelected(false);
			this.page.currentElement = this;
		}
		if (listener != null) this.listener.elementMouseEvent(this, e);
	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Must return one constraint per component in the same order, because placeComponents pairs
	 * the two arrays by index.
	 */
	public abstract GridBagConstraints[] getConstraints();

	public abstract Component[] getComponents();

	/**
	 * 
	 * Write the elements to the respective format (recursive)
	 * 
	 * @param parent
	 *            The reference to the parent element
	 * @param next
	 *            The next child element
	 */
	protected void writeElements(Element parent, FormElement next) {
		// Walks one sibling chain and recurses into containers, producing XML with the same
		// nesting as the tree.
		while (next != null) {
			Element root = new Element(next.type);
			// Unlike toXml, the Number attribute here is the element's own running number.
			root.setAttribute("Number", Integer.toString(next.number));

			Element visible = new Element("Visible");
			visible.addContent(Boolean.toString(next.property.isVisible()));
			root.addContent(visible);

			Element mandatory = new Element("Mandatory");
			mandatory.addContent(Boolean.toString(next.property.isMandatory()));
			root.addContent(mandatory);

			Element elementID = new Element("ElementID");
			elementID.addContent(next.property.getElementId());
			root.addContent(elementID);

			Element defaultTranslation = new Element("DefaultTranslation");
			defaultTranslation.addContent(next.property.getDefaultTranslation());
			root.addContent(defaultTranslation);

			Element defaultPrintoutTranslation = new Element("DefaultPrintoutTranslation");
			defaultPrintoutTranslation.addContent(next.property.getLabel());
			root.addContent(defaultPrintoutTranslation);

			// für jede Sprache ein Element erzeugen
			ArrayList languages = next.property.getLanguages();

			for (int i = 0; i < languages.size(); i++) {
				Element language = new Element("Translation");
				language.addContent(next.property.getTranslation((String) languages.get(i)));
				language.setAttribute("Language", (String) languages.get(i));
				root.addContent(language);
			}

			for (int i = 0; i < languages.size(); i++) {
				Element language = new Element("PrintoutTranslation");
				language.addContent(next.property.getAdditionalTranslation((String) languages.get(i)));
				language.setAttribute("Language", (String) languages.get(i));
				root.addContent(language);
			}

			// Only check boxes and radio buttons store their selected state.
			if (next.type.equalsIgnoreCase(FormElement.CHECK_BOX) || next.type.equalsIgnoreCase(FormElement.RADIO_BUTTON)) {
				Element selected = new Element("Selected");
				selected.addContent(Boolean.toString(next.property.isSelected()));
				root.addContent(selected);
			}

			// The text field limits are stored in generically named property slots: position as
			// MaxIntegerDigits, tabIndex as MaxFractionDigits, text as MaxValue and name as
			// MinValue; readElement maps them back the same way, so both sides must change
			// together.
			if (next.type.equalsIgnoreCase(FormElement.TEXT_FIELD)) {
				Element format = new Element("Textfield");
				format.addContent(Boolean.toString(next.property.isEnabled()));
				root.addContent(format);

				Element maxInt = new Element("MaxIntegerDigits");
				maxInt.addContent(Integer.toString(next.property.getPosition()));
				root.addContent(maxInt);

				Element maxFract = new Element("MaxFractionDigits");
				maxFract.addContent(Integer.toString(next.property.getTabIndex()));
				root.addContent(maxFract);

				Element max = new Element("MaxValue");
				max.addContent(next.property.getText());
				root.addContent(max);

				Element min = new Element("MinValue");
				min.addContent(next.property.getName());
				root.addContent(min);
			}

			// True/false labels store the translation key and help text as default labels, help
			// translation and alt text as printout defaults, and per-language true and false texts
			// for both.
			if (next.type.equalsIgnoreCase(FormElement.TRUE_FALSE_LABEL)) {
				Element trueFalseDefaultTranslation1 = new Element("TrueFalseDefaultTranslation1");
				trueFalseDefaultTranslation1.addContent(next.property.getTranslationKey());
				root.addContent(trueFalseDefaultTranslation1);

				for (int i = 0; i < languages.size(); i++) {
					Element language = new Element("TrueFalseTranslation1");
					language.addContent(next.property.getTrueLabel((String) languages.get(i)));
					language.setAttribute("Language", (String) languages.get(i));
					root.addContent(language);
				}

				Element trueFalseDefaultTranslation2 = new Element("TrueFalseDefaultTranslation2");
				trueFalseDefaultTranslation2.addContent(next.property.getHelpText());
				root.addContent(trueFalseDefaultTranslation2);

				for (int i = 0; i < languages.size(); i++) {
					Element language = new Element("TrueFalseTranslation2");
					language.addContent(next.property.getFalseLabel((String) languages.get(i)));
					language.setAttribute("Language", (String) languages.get(i));
					root.addContent(language);
				}

				Element trueFalseDefaultPrintoutTranslation1 = new Element("TrueFalseDefaultPrintoutTranslation1");
				trueFalseDefaultPrintoutTranslation1.addContent(next.property.getHelpTranslation());
				root.addContent(trueFalseDefaultPrintoutTranslation1);

				for (int i = 0; i < languages.size(); i++) {
					Element language = new Element("TrueFalsePrintoutTranslation1");
					language.addContent(next.property.getTrueTranslation((String) languages.get(i)));
					language.setAttribute("Language", (String) languages.get(i));
					root.addContent(language);
				}

				Element trueFalseDefaultPrintoutTranslation2 = new Element("TrueFalseDefaultPrintoutTranslation2");
				trueFalseDefaultPrintoutTranslation2.addContent(next.property.getAltText());
				root.addContent(trueFalseDefaultPrintoutTranslation2);

				for (int i = 0; i < languages.size(); i++) {
					Element language = new Element("TrueFalsePrintoutTranslation2");
					language.addContent(next.property.getFalseTranslation((String) languages.get(i)));
					language.setAttribute("Language", (String) languages.get(i));
					root.addContent(language);
				}
			}

			parent.addContent(root);

			// Children are added inside this element's XML after its property children, which
			// matches how readElement skips the leading children.
			if (next.type.equalsIgnoreCase(FormElement.GROUP_BOX) || next.type.equalsIgnoreCase(FormElement.WIZARD_PAGE)) {
				this.writeElements(root, next.firstChild);
			}

			next = next.next;
		}
	}

	/**
	 * 
	 * Read elements (recursive)
	 * 
	 * @param root
	 *            The xml element to read from
	 * @param next
	 *            The page to add the element to
	 */
	protected static void readElement(Element root, FormElement next, ControlListener listener) {
		// position counts the property children that come before nested elements: five fixed ones
		// plus one per Translation and per PrintoutTranslation. For example, two languages give 5
		// + 2 + 2 = 9, so nested elements start at index 9.
		int position = 0;
		// A missing Number attribute or a missing required child makes these getAttribute and
		// getChild calls fail with a NullPointerException, and a non-numeric Number throws
		// NumberFormatException.
		int number = Integer.parseInt(root.getAttribute("Number").getValue());
		String type = root.getName();
		FieldProperty property = new FieldProperty(type);

		property.setVisible(Boolean.parseBoolean(root.getChild("Visible").getValue()));
		property.setMandatory(Boolean.parseBoolean(root.getChild("Mandatory").getValue()));
		property.setElementId(root.getChild("ElementID").getValue());
		property.setDefaultTranslation(root.getChild("DefaultTranslation").getValue());
		property.setLabel(root.getChild("DefaultPrintoutTranslation").getValue());
		position = 5;

		List languages = root.getChildren("Translation");

		for (int i = 0; i < languages.size(); i++) {
			Element language = (Element) languages.get(i);
			String translation = language.getValue();
			String lang = language.getAttribute("Language").getValue();
			property.putTranslation(lang, translation);
			position++;
		}

		languages = root.getChildren("PrintoutTranslation");

		for (int i = 0; i < languages.size(); i++) {
			Element language = (Element) languages.get(i);
			String translation = language.getValue();
			String lang = language.getAttribute("Language").getValue();
			property.putAdditionalTranslation(lang, translation);
			position++;
		}

		List children = null;
		FormElement element = null;

		// Unknown tags match no case, so no element is created for them and nothing is inserted.
		switch (type) {
		case FormElement.WIZARD_PAGE:
			// Here next is the page itself, so its properties are applied to the page, and its
			// nested elements are read with the page as target.
			next.pageNumber = number;
			next.applyProperty(property);

			children = root.getChildren();

			for (int i = position; i < children.size(); i++) {
				FormElement.readElement((Element) children.get(i), next, listener);
			}

			break;

		case FormElement.GROUP_BOX:
			element = new GroupBoxField();
			// insertElement selects the new group box, so the nested reads below insert into it:
			// the first child lands in the empty box, and each later one goes after the previous
			// child.
			next.insertElement(element);
			element.setListener(listener);
			element.applyProperty(property);

			children = root.getChildren();

			for (int i = position; i < children.size(); i++) {
				FormElement.readElement((Element) children.get(i), element, listener);
			}

			// Resetting the selection to the enclosing container makes the next sibling read go to
			// the end of that container instead of into the group box.
			next.page.currentElement = next;

			break;

		case FormElement.CHECK_BOX:
			element = new CheckBoxField();
			property.setSelected(Boolean.parseBoolean(root.getChild("Selected").getValue()));
			position++;
			element.number = number;
			next.insertElement(element);
			// The listener and properties are applied after insertion, because applyProperty needs
			// the page reference that insertElement sets.
			element.setListener(listener);
			element.applyProperty(property);

			break;
		case FormElement.RADIO_BUTTON:
			element = new RadioButtonField();
			property.setSelected(Boolean.parseBoolean(root.getChild("Selected").getValue()));
			position++;
			element.number = number;
			next.insertElement(element);
			element.setListener(listener);
			element.applyProperty(property);

			break;
		case FormElement.TEXT_FIELD:
			element = new TextFieldControl();

			// Both digit values go through Integer.parseInt, so a malformed value throws
			// NumberFormatException.
			property.setEnabled(Boolean.parseBoolean(root.getChild("Textfield").getValue()));
			property.setPosition(Integer.parseInt(root.getChild("MaxIntegerDigits").getValue()));
			property.setTabIndex(Integer.parseInt(root.getChild("MaxFractionDigits").getValue()));
			property.setText(root.getChild("MaxValue").getValue());
			property.setName(root.getChild("MinValue").getValue());
			position += 5;
			element.number = number;
			next.insertElement(element);
			element.setListener(listener);
			element.applyProperty(property);

			break;
		case FormElement.TEXT_AREA:
			element = new TextAreaField();
			element.number = number;
			next.insertElement(element);
			element.setListener(listener);
			element.applyProperty(property);

			break;
		case FormElement.TRUE_FALSE_LABEL:
			element = new TrueFalseLabelControl();

			// The default true and false labels come from the key and help text slots, mirroring
			// writeElements.
			property.setTranslationKey(root.getChild("TrueFalseDefaultTranslation1").getValue());
			property.setHelpText(root.getChild("TrueFalseDefaultTranslation2").getValue());

			languages = root.getChildren("TrueFalseTranslation1");

			for (int i = 0; i < languages.size(); i++) {
				Element language = (Element) languages.get(i);
				String translation = language.getValue();
				String lang = language.getAttribute("Language").getValue();
				property.putTrueLabel(lang, translation);
				position++;
			}

			languages = root.getChildren("TrueFalseTranslation2");

			for (int i = 0; i < languages.size(); i++) {
				Element language = (Element) languages.get(i);
				String translation = language.getValue();
				String lang = language.getAttribute("Language").getValue();
				property.putFalseLabel(lang, translation);
				position++;
			}

			property.setHelpTranslation(root.getChild("TrueFalseDefaultPrintoutTranslation1").getValue());
			property.setAltText(root.getChild("TrueFalseDefaultPrintoutTranslation2").getValue());

			languages = root.getChildren("TrueFalsePrintoutTranslation1");

			for (int i = 0; i < languages.size(); i++) {
				Element language = (Element) languages.get(i);
				String translation = language.getValue();
				String lang = language.getAttribute("Language").getValue();
				property.putTrueTranslation(lang, translation);
				position++;
			}

			languages = root.getChildren("TrueFalsePrintoutTranslation2");

			for (int i = 0; i < languages.size(); i++) {
				Element language = (Element) languages.get(i);
				String translation = language.getValue();
				String lang = language.getAttribute("Language").getValue();
				property.putFalseTranslation(lang, translation);
				position++;
			}

			position += 2;
			element.number = number;
			next.insertElement(element);
			element.setListener(listener);
			element.applyProperty(property);

			break;
		case FormElement.TRUE_FALSE:
			element = new TrueFalseControl();
			element.number = number;
			next.insertElement(element);
			element.setListener(listener);
			element.applyProperty(property);

			break;
		case FormElement.DOUBLE_CHECKBOX:
			element = new DoubleCheckBoxField();
			element.number = number;
			next.insertElement(element);
			element.setListener(listener);
			element.applyProperty(property);

			break;
		default:
			// do nothing
			break;
		}

		// languages holds the list assigned last: for true/false labels it is the
		// TrueFalsePrintoutTranslation2 list, and for every other type the PrintoutTranslation
		// list.
		if ((element != null) && (element.page.languageCount < languages.size())) {
			element.page.languageCount = languages.size();
		}
	}

	/**
	 * 
	 * Hook executed after the title of the element was refreshed
	 */
	protected void afterLoad() {
	}

	/**
	 * 
	 * Place the components on the panel
	 * 
	 * @param parent
	 *            The parent element
	 * @param next
	 *            The children of the element
	 */
	private void placeComponents(FormElement parent, FormElement next) {
		// Each component is added to the parent with the constraint at the same index.
		GridBagConstraints[] constraints = next.getConstraints();
		Component[] component = next.getComponents();

		for (int i = 0; i < component.length; i++) {
			parent.addComponentWithConstraints(component[i], constraints[i]);
		}
	}

	/**
	 * 
	 * Remove components from the panel
	 * 
	 * @param parent
	 *            The parent element
	 * @param next
	 *            The children of the element
	 */
	private void removeComponents(FormElement parent, FormElement next) {
		// The components are removed from the parent's container only; the element's links in the
		// tree are not changed.
		Component[] component = next.getComponents();

		for (int i = 0; i < component.length; i++) {
			parent.removeComponent(component[i]);
		}
	}

	/**
	 * 
	 * Refresh titles for all elements (recursive)
	 * 
	 * @param next
	 *            The next element
	 */
	private void refreshTitles(FormElement next) {
		// Container children are refreshed before the container itself, and afterLoad then refresh
		// run for every element.
		while (next != null) {
			if (next.type.equalsIgnoreCase(FormElement.GROUP_BOX) || next.type.equalsIgnoreCase(FormElement.WIZARD_PAGE)) {
				this.refreshTitles(next.firstChild);
			}

			String title = next.property.getTranslation(this.page.language);

			if (title == null) {
				title = next.property.getDefaultTranslation();
			}

			// Unlike applyProperty, a blank or missing title leaves the current title unchanged
			// instead of falling back to the id.
			if ((title != null) && (title.trim().length() > 0)) {
				next.setTitle(title);
			}

			next.afterLoad();
			next.refresh();

			next = next.next;
		}
	}

	/**
	 * 
	 * Collect all translated element titles (recursive)
	 * 
	 * @param next
	 *            The next element
	 */
	private void collectTitles(FormElement next, Properties prop, String lang) {
		// The result is keyed by element id, so a repeated id keeps only the title of the element
		// visited last.
		while (next != null) {
			if (next.type.equalsIgnoreCase(FormElement.GROUP_BOX) || next.type.equalsIgnoreCase(FormElement.WIZARD_PAGE)) {
				this.collectTitles(next.firstChild, prop, lang);
			}

			String title = next.property.getTranslation(lang);

			if (title == null) {
				title = next.property.getDefaultTranslation();
			}

			if ((title != null) && (title.trim().length() > 0)) {
				prop.put(next.property.getElementId(), title);
			}
			else {
				prop.put(next.property.getElementId(), next.property.getElementId());
			}

			next = next.next;
		}
	}

	/**
	 * 
	 * Collect all translations (recursive)
	 * 
	 * @param next
	 *            The next element
	 */
	private void collectTranslations(FormElement next, Properties prop, String lang) {
		while (next != null) {
			if (next.type.equalsIgnoreCase(FormElement.GROUP_BOX) || next.type.equalsIgnoreCase(FormElement.WIZARD_PAGE)) {
				this.collectTranslations(next.firstChild, prop, lang);
			}

			// This test is case-sensitive, while the container test above ignores case.
			if (next.type.equals(FormElement.TRUE_FALSE_LABEL)) {
				// The true/false texts are looked up with the lang argument, as in the other
				// branch.
				String title1 = next.property.getTrueTranslation(lang);

				if (title1 == null) {
					title1 = next.property.getHelpTranslation();
				}

				if ((title1 != null) && (title1.length() > 0)) {
					prop.put(next.property.getElementId() + "_1", title1);
				}
				else {
					prop.put(next.property.getElementId() + "_1", next.property.getElementId());
				}

				String title2 = next.property.getFalseTranslation(lang);

				if (title2 == null) {
					title2 = next.property.getAltText();
				}

				if ((title2 != null) && (title2.length() > 0)) {
					prop.put(next.property.getElementId() + "_2", title2);
				}
				else {
					prop.put(next.property.getElementId() + "_2", next.property.getElementId());
				}
			}
			else {
				// Other types fall back from the printout translation to the default translation,
				// not to the label as collectElementTranslations does.
				String title = next.property.getAdditionalTranslation(lang);

				if (title == null) {
					title = next.property.getDefaultTranslation();
				}

				if ((title != null) && (title.trim().length() > 0)) {
					prop.put(next.property.getElementId(), title);
				}
				else {
					prop.put(next.property.getElementId(), next.property.getElementId());
				}
			}

			next = next.next;
		}
	}

	/**
	 * 
	 * Collect all elements (recursive)
	 * 
	 * @param next
	 *            The next element
	 */
	private void collectElements(FormElement next, ArrayList elements) {
		// Each element is added before its children, giving the same pre-order that getElements
		// documents.
		while (next != null) {
			elements.add(next);

			if (next.type.equalsIgnoreCase(FormElement.GROUP_BOX) || next.type.equalsIgnoreCase(FormElement.WIZARD_PAGE)) {
				this.collectElements(next.firstChild, elements);
			}

			next = next.next;
		}
	}
}
