package ss2007.Team2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static ss2007.Team2.Schlacht.ausgabe;
import static ss2007.Team2.Schlacht.roboter;
import static ss2007.Team2.Schlacht.tot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;

/**
 * Die Jobs des Teams in einer echten Schlacht gegen drei RamFire, einmal aufgezeichnet. 200 Runden,
 * damit auch seltene Lagen vorkommen: der Chef stirbt vor dem Ziel, das er befohlen hat.
 */
public class BollerTest {
	static final int CHEF = 0, VERNICHTER = 1;
	static final int WEISS = 0xffffffff, ROT = 0xffff0000, SCHWARZ = 0xff000000;
	static final Pattern BEFEHL = Pattern.compile("Nachricht: '(.+)' übergeben");

	static Schlacht schlacht;

	@BeforeClass
	public static void aufzeichnen() {
		schlacht = new Schlacht("ss2007.Team2.Boller,sample.RamFire,sample.RamFire,sample.RamFire", 200);
	}

	/** Die Ziele, die der Chef in diesem Zug befiehlt, der Reihe nach. */
	static List<String> befehle(ITurnSnapshot zug) {
		List<String> ziele = new ArrayList<>();
		Matcher m = BEFEHL.matcher(ausgabe(zug, CHEF));
		while (m.find())
			ziele.add(m.group(1));
		return ziele;
	}

	/** Das Ziel, das der Chef bis zu diesem Zug der Runde zuletzt befohlen hat, oder null. */
	static String befehl(List<ITurnSnapshot> runde, int bis) {
		String ziel = null;
		for (ITurnSnapshot zug : runde.subList(0, bis + 1))
			for (String befehl : befehle(zug))
				ziel = befehl.equals("boller") ? null : befehl; // "boller" heißt: kein Ziel
		return ziel;
	}

	static boolean gegnerLeben(ITurnSnapshot zug) {
		for (int i = 2; i < zug.getRobots().length; i++)
			if (!tot(zug, i))
				return true;
		return false;
	}

	static int achtel(IRobotSnapshot r) {
		double winkel = r.getRadarHeading() - r.getGunHeading() + 2 * Math.PI;
		return (int) (winkel % (2 * Math.PI) * 4 / Math.PI);
	}

	@Test
	public void teamStartet() {
		assertEquals("ss2007.Team2.Chef", schlacht.roboter[CHEF].getName());
		assertEquals("ss2007.Team2.Vernichter", schlacht.roboter[VERNICHTER].getName());
		assertEquals(schlacht.roboter[CHEF].getTeamId(), schlacht.roboter[VERNICHTER].getTeamId());
		assertTrue(schlacht.roboter[CHEF].getTeamId().startsWith("ss2007.Team2.Boller"));

		// Das Radar dreht sich gegenüber der Kanone rundum.
		Set<Integer> chefRadar = new HashSet<>(), vernichterRadar = new HashSet<>();
		for (List<ITurnSnapshot> runde : schlacht.runden) {
			assertTrue(ausgabe(runde.get(0), CHEF).contains("roboteranzahl 3"));
			for (ITurnSnapshot zug : runde) {
				chefRadar.add(achtel(zug.getRobots()[CHEF]));
				vernichterRadar.add(achtel(zug.getRobots()[VERNICHTER]));
			}
		}
		assertEquals(8, chefRadar.size());
		assertEquals(8, vernichterRadar.size());

		IRobotSnapshot chef = schlacht.runden.get(0).get(10).getRobots()[CHEF];
		IRobotSnapshot vernichter = schlacht.runden.get(0).get(10).getRobots()[VERNICHTER];
		assertEquals(WEISS, chef.getBodyColor());
		assertEquals(ROT, chef.getGunColor());
		assertEquals(SCHWARZ, chef.getRadarColor());
		assertEquals(SCHWARZ, chef.getScanColor());
		for (int farbe : new int[] { vernichter.getBodyColor(), vernichter.getGunColor(),
				vernichter.getRadarColor(), vernichter.getScanColor() })
			assertEquals(WEISS, farbe);
		for (Schlacht.Schuss s : schlacht.schuesse)
			assertEquals(s.kugel.getOwnerIndex() == CHEF ? ROT : WEISS, s.kugel.getColor());
	}

	@Test
	public void chefNimmtNurGegnerInsZielUndBleibtDran() {
		boolean feuer = false;
		for (List<ITurnSnapshot> runde : schlacht.runden) {
			String ziel = null;
			for (ITurnSnapshot zug : runde) {
				feuer |= ausgabe(zug, CHEF).contains("Ziel entdeckt! Feuer!");
				for (String befehl : befehle(zug)) {
					assertNotEquals("ss2007.Team2.Vernichter", befehl);
					if (ziel != null && !ziel.equals(befehl))
						assertTrue("Ziel gewechselt, bevor es tot war", tot(zug, roboter(zug, ziel)));
					ziel = befehl.equals("boller") ? null : befehl;
				}
			}
		}
		assertTrue(feuer);

		// Je näher der nächste Gegner, desto stärker der Schuss; über 300 Pixel keiner.
		Map<Double, List<Double>> abstaende = new TreeMap<>();
		for (Schlacht.Schuss s : schlacht.schuesse) {
			IRobotSnapshot chef = s.abschuss.getRobots()[CHEF];
			if (s.kugel.getOwnerIndex() != CHEF || chef.getEnergy() < 0.1) // leergeschossen
				continue;
			double naechster = Double.MAX_VALUE;
			for (IRobotSnapshot r : s.abschuss.getRobots())
				if (r.getRobotIndex() > VERNICHTER && !tot(s.abschuss, r.getRobotIndex()))
					naechster = Math.min(naechster, Math.hypot(r.getX() - chef.getX(), r.getY() - chef.getY()));
			abstaende.computeIfAbsent(s.kugel.getPower(), p -> new ArrayList<>()).add(naechster);
		}
		assertEquals("[1.0, 2.0, 3.0]", abstaende.keySet().toString());
		double drei = median(abstaende.get(3.0)), zwei = median(abstaende.get(2.0)), eins = median(abstaende.get(1.0));
		assertTrue(drei + " < " + zwei + " < " + eins, drei < 100 && drei < zwei && zwei < eins && eins < 300);
	}

	static double median(List<Double> werte) {
		werte.sort(null);
		return werte.get(werte.size() / 2);
	}

	@Test
	public void chefZaehltGegnerUndGibtToteZieleFrei() {
		int wechsel = 0;
		for (List<ITurnSnapshot> runde : schlacht.runden) {
			int weniger = 0, gestorben = 0;
			Set<Integer> tote = new HashSet<>();
			Set<String> ziele = new HashSet<>();
			for (ITurnSnapshot zug : runde) {
				weniger += ausgabe(zug, CHEF).split("Einer weniger!", -1).length - 1;
				for (IRobotSnapshot r : zug.getRobots())
					if (tot(zug, r.getRobotIndex()) && tote.add(r.getRobotIndex()) && r.getRobotIndex() > VERNICHTER
							&& !tot(zug, CHEF))
						gestorben++;
				ziele.addAll(befehle(zug));
			}
			assertEquals("Runde " + runde.get(0).getRound(), gestorben, weniger);
			ziele.remove("boller");
			wechsel += Math.max(0, ziele.size() - 1);
		}
		assertTrue("nach dem Tod des Ziels wird ein neues befohlen", wechsel > 0);
	}

	@Test
	public void vernichterKaempftNachChefsTodGegenJeden() {
		int schuesse = 0;
		for (Schlacht.Schuss s : schlacht.schuesse) {
			List<ITurnSnapshot> runde = schlacht.runden.get(s.abschuss.getRound());
			int z = runde.indexOf(s.abschuss);
			String ziel = befehl(runde, z);
			if (s.kugel.getOwnerIndex() == VERNICHTER && tot(s.abschuss, CHEF) && ziel != null && z > 1
					&& tot(runde.get(z - 2), roboter(s.abschuss, ziel)) && gegnerLeben(s.abschuss))
				schuesse++;
		}
		assertTrue("Vernichter schießt nach Chefs Tod auf andere als dessen totes Ziel", schuesse > 0);
	}

	@Test
	public void eigenbeschussWirdGemeldetUndGemieden() {
		Set<ITurnSnapshot> chefTrifft = new HashSet<>();
		int meldungen = 0, antworten = 0, treffer = 0, zurueck = 0;
		for (Schlacht.Schuss s : schlacht.schuesse) {
			if (s.kugel.getOwnerIndex() == CHEF && s.opfer == VERNICHTER)
				chefTrifft.add(s.treffer);
			if (s.kugel.getOwnerIndex() != VERNICHTER || s.opfer != CHEF)
				continue;
			List<ITurnSnapshot> runde = schlacht.runden.get(s.treffer.getRound());
			int z = runde.indexOf(s.treffer);
			if (z + 40 >= runde.size() || tot(runde.get(z + 40), CHEF))
				continue;
			treffer++;
			double weg = 0, rueckwaerts = 0;
			for (ITurnSnapshot zug : runde.subList(z, z + 25)) {
				double v = zug.getRobots()[CHEF].getVelocity();
				weg = v < 0 ? weg - v : 0;
				rueckwaerts = Math.max(rueckwaerts, weg);
			}
			if (rueckwaerts >= 90)
				zurueck++;
		}
		assertTrue("Chef weicht den Kugeln des Vernichters aus: " + zurueck + " von " + treffer,
				treffer > 0 && zurueck * 4 >= treffer);

		// Vom Chef getroffen meldet der Vernichter "stopefant", und der Chef entschuldigt sich.
		for (List<ITurnSnapshot> runde : schlacht.runden)
			for (int z = 2; z + 3 < runde.size(); z++) {
				if (!ausgabe(runde.get(z), VERNICHTER).contains("Nachricht: 'stopefant' übergeben"))
					continue;
				meldungen++;
				assertTrue(chefTrifft.contains(runde.get(z)) || chefTrifft.contains(runde.get(z - 1))
						|| chefTrifft.contains(runde.get(z - 2)));
				String chef = "";
				for (ITurnSnapshot zug : runde.subList(z, z + 4))
					chef += ausgabe(zug, CHEF);
				if (chef.contains("ss2007.Team2.Vernichter sent me: stopefant") && chef.contains("oops"))
					antworten++;
			}
		assertTrue(meldungen + " Meldungen, " + antworten + " Antworten", antworten > 0);
	}
}
