package app.view;

import static card.CardBytes.ef;
import static card.CardBytes.workshopCard;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jidesoft.dialog.StandardDialog;

import app.activity2.ActivityPanel;
import app.activity2.EquipmentFilterPanel;
import app.dialog.ShownDialogs;
import app.dialog.StartFolder;
import app.reader.SimulatedCard;
import app.reminder.MessagePanel;
import container.ContainerRecord;
import filter.ContainerMatchFilter;
import filter.SupportedTypeFilter;
import keys.Keys;
import net.sf.jasperreports.view.JRViewer;
import sync.storage.EquipmentManager;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;
import valrotix.download.DownloadInfo;
import valrotix.download.DownloadSet;
import valrotix.download.FileType;

/**
 * The signature check of the viewer: a stored download chosen in the viewer's search panel, the
 * signature button pressed, the check dialog with the parsing state of the file, and its print.
 */
class SignatureCheckTest {

	@TempDir
	static Path dir;

	private final ResourceTranslator translation = WorkshopReportBundle.withoutPrefix();
	private EquipmentFilterPanel settings;
	private ActivityPanel report;
	/** Root, CA and equipment keys made here; the root stands in for the test root key while this class runs. */
	private static KeyPair root, ca, equipment;
	/**
	 * A copy taken before the root's key goes into Keys.testKey, so it can be written back after
	 * all tests.
	 */
	private static final byte[] testKey = Keys.testKey.clone();

	@BeforeAll
	static void openStartFolder() throws Exception {
		StartFolder.openDownloads();
		StartFolder.openWithReports();
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		// 1024-bit keys give the 128-byte moduli and signatures that the certificate and block
		// layouts below take.
		rsa.initialize(1024);
		root = rsa.generateKeyPair();
		ca = rsa.generateKeyPair();
		equipment = rsa.generateKeyPair();
		// Bytes 8 to 143 take the root's modulus and exponent; the first 8 bytes stay.
		System.arraycopy(publicKey(root), 0, Keys.testKey, 8, 136);
	}

	@AfterAll
	static void restoreTestKey() {
		System.arraycopy(testKey, 0, Keys.testKey, 0, testKey.length);
	}

	@Test
	void theSignatureButtonChecksTheChosenDownloadAndPrintsTheCheck() throws Exception {
		String ok = translation.translate("WORKSHOP.CALIBRATION.OK");
		show(new Viewer(null));
		assertEquals(translation.translate("VIEWER.BUTTON_TOOLTIP_SIGNATURE_CHECK"), signatureButton().getToolTipText());

		DownloadInfo card = store(FileType.WORKSHOP_CARD, workshopCard("D000000012345001"));
		choose(card);
		assertEquals(ok, checkAndPrint().get(translation.translate("VIEWER.PARSING_STATE")));
		// the stored card file cut short: the no-data tab with its message, the button off
		Files.write(storedPath(card), Arrays.copyOf(workshopCard("D000000012345001"), 100));
		choose(card);
		JTabbedPane tabs = ShownDialogs.all(report, JTabbedPane.class).get(0);
		assertEquals(1, tabs.getTabCount());
		assertTrue(tabs.getComponentAt(0) instanceof MessagePanel);
		assertTrue(ShownDialogs.texts(tabs).contains(translation.translate("VIEWER.NO_DATA_TO_DISPLAY_MESSAGE")));
		assertFalse(signatureButton().isEnabled());

		byte[] vu = new VuFile().overview().eventsAndFaults().detailedSpeed().toByteArray();
		DownloadInfo download = store(FileType.MASSMEMORY, vu);
		choose(download);
		assertEquals(ok, checkAndPrint().get(translation.translate("VIEWER.PARSING_STATE")));
		// cut short inside its last block: overview and events still show, the parsing fails; a
		// new viewer, as the one above keeps its check of this file
		Files.write(storedPath(download), Arrays.copyOf(vu, vu.length - 100));
		show(new Viewer(null));
		choose(download);
		assertEquals(translation.translate("WORKSHOP.CALIBRATION.NOK"), checkAndPrint().get(translation.translate("VIEWER.PARSING_STATE")));
	}

	@Test
	void eachBlockAndCardFileIsCheckedAgainstItsOwnSignatureInItsOwnRow() throws Exception {
		String ok = translation.translate("WORKSHOP.CALIBRATION.OK");
		String nok = translation.translate("WORKSHOP.CALIBRATION.NOK");
		// overview, events and faults and technical data, each signed; then the events changed
		// after signing (a new viewer, as one keeps its check of a file)
		for (int change : new int[] {0, 1}) {
			VuFile vu = new VuFile().overview();
			// The size before each block is added is the offset where that block starts.
			int events = vu.size();
			vu.eventsAndFaults();
			int technical = vu.size();
			byte[] file = vu.technicalData(1).toByteArray();
			// The root's certificate of the CA goes at 2 and the CA's certificate of the equipment
			// at 196, 194 bytes each, over what the overview holds there.
			System.arraycopy(certificate(root, ca), 0, file, 2, 194);
			System.arraycopy(certificate(ca, equipment), 0, file, 196, 194);
			// Each block is signed from after its 2-byte tag up to its last 128 bytes, which take
			// the signature. The overview's data starts at 390, after its tag and both
			// certificates (2 + 194 + 194), so its start is listed as 388.
			int[] blocks = {388, events, technical, file.length};
			for (int i = 1; i < blocks.length; i++) {
				System.arraycopy(sign(Arrays.copyOfRange(file, blocks[i - 1] + 2, blocks[i] - 128)), 0, file, blocks[i] - 128, 128);
			}
			// When change is 1, one byte inside the events block is flipped after signing; 0
			// leaves the file as signed.
			file[events + 10] ^= change;
			show(new Viewer(null));
			choose(store(FileType.MASSMEMORY, file));
			Map<String, String> rows = checkAndPrint();
			assertEquals(ok, rows.get(translation.translate("VIEWER.SIGN_OVERVIEW")));
			assertEquals(change == 0 ? ok : nok, rows.get(translation.translate("VIEWER.SIGN_EVENTS_AND_FAULTS")));
			assertEquals(ok, rows.get(translation.translate("VIEWER.SIGN_TECHNICAL_DATA")));
		}
		// a workshop card, each file signed; then its identification and places changed after signing
		List<String> changedRows = List.of(translation.translate("VIEWER.SIGN_IDENTIFICATION"), translation.translate("VIEWER.SIGN_PLACES"));
		String licence = translation.translate("VIEWER.SIGN_DRIVING_LICENSE_INFO");
		for (boolean change : new boolean[] {false, true}) {
			ByteArrayOutputStream card = new ByteArrayOutputStream();
			Map<Integer, byte[]> files = SimulatedCard.workshopCard("D000000012345001", "SCHMIDT", "KARL", new byte[105]).files;
			files.put(0xC108, certificate(root, ca));
			files.put(0xC100, certificate(ca, equipment));
			for (Map.Entry<Integer, byte[]> ef : files.entrySet()) {
				// Signed before the flip below, so a changed file no longer matches its signature.
				byte[] signature = sign(ef.getValue());
				// 0x0520 and 0x0506 are the files behind the identification and places rows.
				ef.getValue()[ef.getValue().length - 1] ^= change && (ef.getKey() == 0x0520 || ef.getKey() == 0x0506) ? 1 : 0;
				ef(card, ef.getKey(), 0, ef.getValue());
				// Only the card's data files get a signature file; the two certificates and
				// anything up to 0x0500 get none.
				if (ef.getKey() > 0x0500 && ef.getKey() < 0xC100) {
					ef(card, ef.getKey(), 1, signature);
				}
			}
			show(new Viewer(null));
			choose(store(FileType.WORKSHOP_CARD, card.toByteArray()));
			// a workshop card holds no driving licence file: that row stays unknown
			checkAndPrint().forEach((row, state) -> assertEquals(row.equals(licence) ? translation.translate("WORKSHOP.CALIBRATION.UNKNOWN")
					: change && changedRows.contains(row) ? nok : ok, state, row));
		}
	}

	@Test
	void aFileAwayWhileCheckedKeepsNoOtherFilesCheck() throws Exception {
		show(new Viewer(null));
		choose(store(FileType.MASSMEMORY, new VuFile().overview(VuFile.DAY + 3_600).eventsAndFaults().detailedSpeed().toByteArray()));
		assertEquals(translation.translate("WORKSHOP.CALIBRATION.OK"), checkAndPrint().get(translation.translate("VIEWER.PARSING_STATE")));
		// a second download, cut short inside its last block; its file is away when the button is
		// pressed, then back
		byte[] vu = new VuFile().overview(VuFile.DAY + 7_200).eventsAndFaults().detailedSpeed().toByteArray();
		DownloadInfo download = store(FileType.MASSMEMORY, vu);
		Path file = storedPath(download);
		Files.write(file, Arrays.copyOf(vu, vu.length - 100));
		choose(download);
		Path away = Files.move(file, dir.resolve("away.DDD"));
		SwingUtilities.invokeLater(() -> signatureButton().doClick());
		// Queued after the click, so the file is moved back only once that press has been handled.
		ShownDialogs.onEdt(() -> { });
		Files.move(away, file);
		// The check of the missing file is not kept: this press reads the file again, now cut
		// short.
		assertEquals(translation.translate("WORKSHOP.CALIBRATION.NOK"), checkAndPrint().get(translation.translate("VIEWER.PARSING_STATE")));
	}

	/** The key's modulus (128 bytes) and exponent (8 bytes). */
	private static byte[] publicKey(KeyPair key) {
		// toByteArray may lead with a sign byte, giving 129 bytes for a 1024-bit modulus, so the
		// last 128 are taken. The exponent is right-aligned: 65537 takes the last 3 of its 8
		// bytes.
		byte[] modulus = ((RSAPublicKey) key.getPublic()).getModulus().toByteArray();
		byte[] exponent = ((RSAPublicKey) key.getPublic()).getPublicExponent().toByteArray();
		byte[] bytes = new byte[136];
		System.arraycopy(modulus, modulus.length - 128, bytes, 0, 128);
		System.arraycopy(exponent, 0, bytes, 136 - exponent.length, exponent.length);
		return bytes;
	}

	/** The subject's key certificate (ISO/IEC 9796-2, SHA-1) by the signer, with a CAR of the test key ("TH"). */
	private static byte[] certificate(KeyPair signer, KeyPair subject) throws Exception {
		byte[] content = new byte[164];
		content[0] = 1;
		// The subject's key lies at 28 to 163, the end of the 164 content bytes.
		System.arraycopy(publicKey(subject), 0, content, 28, 136);
		byte[] recovered = new byte[128];
		// The 0x6A header, the first 106 content bytes, the SHA-1 of all 164 bytes at 107 to 126
		// and the 0xBC trailer fill 128 bytes. The 0x6A lead keeps the value below the modulus,
		// whose top bit is set.
		recovered[0] = 0x6A;
		System.arraycopy(content, 0, recovered, 1, 106);
		System.arraycopy(MessageDigest.getInstance("SHA1").digest(content), 0, recovered, 107, 20);
		recovered[127] = (byte) 0xBC;
		Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
		// Encrypting with the private key and no padding is the raw RSA operation that recovering
		// the certificate undoes.
		rsa.init(Cipher.ENCRYPT_MODE, signer.getPrivate());
		byte[] certificate = Arrays.copyOf(rsa.doFinal(recovered), 194);
		// The certificate holds 128 signed bytes and the 58 content bytes not recovered (164 -
		// 106). Then come 8 bytes at 186 to 193, zero except for T and H at 191 and 192.
		System.arraycopy(content, 106, certificate, 128, 58);
		certificate[191] = 'T';
		certificate[192] = 'H';
		return certificate;
	}

	/** The equipment's signature (SHA1withRSA) of the data. */
	private static byte[] sign(byte[] data) throws Exception {
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(equipment.getPrivate());
		signer.update(data);
		return signer.sign();
	}

	/** The viewer's panels as the main window builds them when the module is shown. */
	private void show(Viewer viewer) throws Exception {
		ShownDialogs.onEdt(() -> {
			settings = (EquipmentFilterPanel) viewer.createSettings();
			report = viewer.createReport();
		});
	}

	/** Stores the download as a card read does. */
	private static DownloadInfo store(FileType type, byte[] bytes) throws Exception {
		// Each download gets its own new file in the temporary folder.
		Path file = Files.write(Files.createTempFile(dir, "download", ".DDD"), bytes);
		return EquipmentManager.createEquipmentChecked(type, file, 0, true);
	}

	/** Chooses the stored download in the viewer's search panel. */
	private void choose(DownloadInfo info) throws Exception {
		ShownDialogs.onEdt(() -> settings.getEquipmentPanel().loadContainer(info.toExport(false)));
	}

	private static Path storedPath(DownloadInfo info) {
		ContainerRecord record = (ContainerRecord) EquipmentManager
				.findEntries(new ContainerMatchFilter(new SupportedTypeFilter(), info.toExport(false))).iterator().next();
		return ((DownloadSet) record.getEquipments().get(0)).getPaths()[0];
	}

	private AbstractButton signatureButton() {
		return ShownDialogs.button(report.getToolBar(), Viewer.SIGNATURE_CHECKING_ACTION);
	}

	/**
	 * Presses the signature button, reads each row (label and field) the check dialog shows, prints
	 * the check (preview) and closes both.
	 */
	private Map<String, String> checkAndPrint() throws Exception {
		AbstractButton button = signatureButton();
		assertTrue(button.isEnabled());
		// Clicked later on the event thread, so this thread is free to wait for the check dialog.
		SwingUtilities.invokeLater(button::doClick);
		Dialog check = ShownDialogs.await(StandardDialog.class::isInstance);
		Map<String, String> rows = new HashMap<>();
		for (JLabel label : ShownDialogs.all(check, JLabel.class)) {
			List<JLabel> labels = ShownDialogs.all(label.getParent(), JLabel.class);
			List<JTextField> fields = ShownDialogs.all(label.getParent(), JTextField.class);
			// Only a container with as many labels as fields holds rows; the n-th label pairs with
			// the n-th field.
			if (labels.size() == fields.size()) {
				rows.put(label.getText(), fields.get(labels.indexOf(label)).getText());
			}
		}
		ShownDialogs.click(check, translation.translate("VIEWER.TISCOMPACT_II_PRINT"));
		Dialog preview = ShownDialogs.await(d -> !ShownDialogs.all(d, JRViewer.class).isEmpty());
		ShownDialogs.onEdt(() -> {
			preview.dispose();
			check.dispose();
		});
		return rows;
	}
}
