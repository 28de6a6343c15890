/*
 * Records one 200-round Robocode battle of the Boller team against three RamFire once, before any
 * test, and keeps it in the shared static schlacht. Each test then reads the stored turn
 * snapshots, every robot's console output for a turn, and the list of recorded shots. The helper
 * befehle pulls the leader's issued targets out of its output, befehl replays them up to a given
 * turn, lebendeGegner counts opponents still alive, and abstand gives a median firing distance.
 * Behaviour that Robocode cannot deliver every time is checked as a ratio over all cases, not per
 * case.
 */
package ss2007.Team2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static ss2007.Team2.Schlacht.ausgabe;
import static ss2007.Team2.Schlacht.roboter;
import static ss2007.Team2.Schlacht.tot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.util.Utils;

/**
 * Das Verhalten des Teams in einer einmal aufgezeichneten Schlacht gegen drei RamFire. 200 Runden, damit auch
 * seltene Lagen vorkommen; was nicht jedes Mal gelingt (Robocode lässt Ereignisse hinter anderen warten),
 * wird über alle Fälle gezählt.
 */
public class BollerTest {
	/**
	 * Indices 0 and 1 are the two team robots, so every index above VERNICHTER is an opponent; the
	 * colours are packed ARGB ints as the snapshot getters return them.
	 */
	static final int CHEF = 0, VERNICHTER = 1, WEISS = 0xffffffff, ROT = 0xffff0000, SCHWARZ = 0xff000000;
	static final Pattern BEFEHL = Pattern.compile("Nachricht: '(.+)' übergeben");

	static Schlacht schlacht;

	@BeforeClass
	public static void aufzeichnen() {
		// Runs once for all tests, since the tests only read the recording; teamStartet checks
		// that the team entry expands to Chef at index 0 and Vernichter at index 1.
		schlacht = new Schlacht("ss2007.Team2.Boller,sample.RamFire,sample.RamFire,sample.RamFire", 200);
	}

	static List<ITurnSnapshot> runde(ITurnSnapshot zug) {
		// The round number works as a list index because Schlacht opens a new list whenever a turn
		// with the next round number arrives.
		return schlacht.runden.get(zug.getRound());
	}

	/** Die Ziele, die der Chef in diesem Zug befiehlt, der Reihe nach. */
	static List<String> befehle(ITurnSnapshot zug) {
		List<String> ziele = new ArrayList<>();
		// Each find continues after the previous match, so several messages printed in one turn
		// keep their order.
		for (Matcher m = BEFEHL.matcher(ausgabe(zug, CHEF)); m.find();)
			ziele.add(m.group(1));
		return ziele;
	}

	/** Das Ziel, das der Chef bis zu diesem Zug zuletzt befohlen hat, oder null. */
	static String befehl(ITurnSnapshot bis) {
		String ziel = null;
		// Covers the turns of the round up to and including bis; the last command wins, and
		// "boller" clears the target again.
		for (ITurnSnapshot zug : runde(bis).subList(0, runde(bis).indexOf(bis) + 1))
			for (String befehl : befehle(zug))
				ziel = befehl.equals("boller") ? null : befehl; // "boller" heißt: kein Ziel
		return ziel;
	}

	static int lebendeGegner(ITurnSnapshot zug) {
		int gegner = 0;
		// Starts right after the team's indices, so only opponents are counted.
		for (int i = VERNICHTER + 1; i < zug.getRobots().length; i++)
			if (!tot(zug, i))
				gegner++;
		return gegner;
	}

	/** Der Median der Abstände zum Opfer beim Abschuss, über die Treffer des Schützen mit dieser Leistung. */
	static double abstand(int schuetze, double leistung) {
		// Only hits on opponents count: opfer is -1 for misses and 0 or 1 for team hits, so the
		// check opfer > VERNICHTER drops both.
		List<Double> abstaende = new ArrayList<>();
		for (Schlacht.Schuss s : schlacht.schuesse)
			if (s.kugel.getOwnerIndex() == schuetze && s.opfer > VERNICHTER && s.kugel.getPower() == leistung) {
				IRobotSnapshot a = s.abschuss.getRobots()[schuetze], b = s.abschuss.getRobots()[s.opfer];
				abstaende.add(Math.hypot(a.getX() - b.getX(), a.getY() - b.getY()));
			}
		abstaende.sort(null);
		// Takes the element at size/2 of the sorted list: five distances give index 2, the middle
		// one; four give index 2, the upper middle. An empty list throws, so the shooter needs at
		// least one hit on an opponent at that exact power.
		return abstaende.get(abstaende.size() / 2);
	}

	@Test
	public void teamStartet() {
		assertEquals("ss2007.Team2.Chef", schlacht.roboter[CHEF].getName());
		assertEquals("ss2007.Team2.Vernichter", schlacht.roboter[VERNICHTER].getName());
		assertTrue(schlacht.roboter[CHEF].getTeamId().startsWith("ss2007.Team2.Boller"));
		assertEquals(schlacht.roboter[CHEF].getTeamId(), schlacht.roboter[VERNICHTER].getTeamId());

		// Beide drehen ihr Radar gegenüber der Kanone rundum: alle acht Achtel kommen vor.
		Set<Long> achtel = new HashSet<>();
		for (List<ITurnSnapshot> runde : schlacht.runden) {
			assertTrue(ausgabe(runde.get(0), CHEF).contains("roboteranzahl 3"));
			for (ITurnSnapshot zug : runde)
				for (IRobotSnapshot r : zug.getRobots())
					if (r.getRobotIndex() <= VERNICHTER)
						achtel.add(r.getRobotIndex() * 8 + Math.round(Utils.normalAbsoluteAngle(r.getRadarHeading()
								- r.getGunHeading()) * 4 / Math.PI) % 8);
		}
		assertEquals(16, achtel.size());

		// Colours are sampled at turn 10 of the first round, after the robots have set them.
		IRobotSnapshot chef = schlacht.runden.get(0).get(10).getRobots()[CHEF];
		IRobotSnapshot vernichter = schlacht.runden.get(0).get(10).getRobots()[VERNICHTER];
		assertArrayEquals(new int[] { WEISS, ROT, SCHWARZ, SCHWARZ, WEISS, WEISS, WEISS, WEISS },
				new int[] { chef.getBodyColor(), chef.getGunColor(), chef.getRadarColor(), chef.getScanColor(),
						vernichter.getBodyColor(), vernichter.getGunColor(), vernichter.getRadarColor(),
						vernichter.getScanColor() });
		for (Schlacht.Schuss s : schlacht.schuesse)
			assertEquals(s.kugel.getOwnerIndex() == CHEF ? ROT : WEISS, s.kugel.getColor());
	}

	@Test
	public void chefNimmtNurGegnerInsZielUndBleibtDran() {
		boolean feuer = false;
		for (List<ITurnSnapshot> runde : schlacht.runden) {
			String ziel = null;
			// ziel is reset each round, and a different command is accepted only if the previous
			// target is already dead on that turn; roboter throws if the name belongs to no robot.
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
		// Je näher das Ziel, desto stärker der Schuss; geschossen wird erst unter 300 Pixeln, am liebsten aus 70.
		double drei = abstand(CHEF, 3), zwei = abstand(CHEF, 2), eins = abstand(CHEF, 1);
		// The message shows all three medians, so a failure shows which ordering broke.
		assertTrue(drei + " < " + zwei + " < " + eins, drei < 120 && drei < zwei && zwei < eins && eins < 300);
	}

	@Test
	public void chefZaehltGegnerUndGibtToteZieleFrei() {
		int wechsel = 0;
		for (List<ITurnSnapshot> runde : schlacht.runden) {
			int weniger = 0;
			Set<String> ziele = new HashSet<>();
			for (ITurnSnapshot zug : runde) {
				// With limit -1, trailing empty pieces are kept, so pieces minus one counts every
				// occurrence even at the end: "Einer weniger!Einer weniger!" splits into 3 pieces,
				// giving 2.
				weniger += ausgabe(zug, CHEF).split("Einer weniger!", -1).length - 1;
				ziele.addAll(befehle(zug));
			}
			// Überlebt der Chef die Runde, hat er jeden toten Gegner gezählt und den Vernichter nicht.
			ITurnSnapshot ende = runde.get(runde.size() - 1);
			if (!tot(ende, CHEF))
				assertEquals("Runde " + ende.getRound(), 3 - lebendeGegner(ende), weniger);
			ziele.remove("boller");
			// Every distinct target beyond the first in a round counts as one switch.
			wechsel += Math.max(0, ziele.size() - 1);
		}
		assertTrue("nach dem Tod des Ziels wird ein neues befohlen", wechsel > 0);
	}

	@Test
	public void befehleErstUnterDreiGegnernUndVernichterGehorcht() {
		int befehle = 0, aufsZiel = 0, daneben = 0;
		for (List<ITurnSnapshot> runde : schlacht.runden)
			for (ITurnSnapshot zug : runde)
				for (String befehl : befehle(zug)) {
					befehle++;
					assertTrue(lebendeGegner(zug) < 3);
				}
		for (Schlacht.Schuss s : schlacht.schuesse) {
			// Looks only at Vernichter hits on opponents while the leader lives, measured against
			// the leader's latest command.
			String ziel = s.kugel.getOwnerIndex() == VERNICHTER && s.opfer > VERNICHTER && !tot(s.abschuss, CHEF)
					? befehl(s.abschuss) : null;
			// Shots fired after the commanded target had already died are not counted either way.
			if (ziel != null && !tot(s.abschuss, roboter(s.abschuss, ziel))) {
				if (s.opfer == roboter(s.abschuss, ziel))
					aufsZiel++;
				else
					daneben++;
			}
		}
		// Needs at least six hits on the target per stray hit; 30 on target allow 5 stray.
		assertTrue(aufsZiel + " Treffer aufs Ziel, " + daneben + " daneben", befehle > 0 && aufsZiel >= 6 * daneben);
	}

	@Test
	public void vernichterZieltVorausUndSchiesstNachEntfernung() {
		int treffer = 0, quer = 0;
		for (Schlacht.Schuss s : schlacht.schuesse)
			if (s.kugel.getOwnerIndex() == VERNICHTER && s.opfer > VERNICHTER) {
				IRobotSnapshot vernichter = s.abschuss.getRobots()[VERNICHTER], opfer = s.abschuss.getRobots()[s.opfer];
				// atan2(dx, dy) gives Robocode's heading convention, 0 north and clockwise. |sin|
				// > 0.5 then means the target moves at 30° to 150° from the line of fire, on
				// either side.
				double richtung = Math.atan2(opfer.getX() - vernichter.getX(), opfer.getY() - vernichter.getY());
				treffer++;
				// Ein Ziel, das mit voller Fahrt quer zur Schusslinie fährt, trifft nur die Vorhersage.
				if (Math.abs(opfer.getVelocity()) == 8 && Math.abs(Math.sin(opfer.getBodyHeading() - richtung)) > 0.5)
					quer++;
			}
		// At least one hit in twenty must be on such a crossing target.
		assertTrue("Treffer auf querfahrende Ziele: " + quer + " von " + treffer, quer * 20 >= treffer);
		assertTrue(abstand(VERNICHTER, 3) < 200);
		assertTrue(abstand(VERNICHTER, 2) > 200 && abstand(VERNICHTER, 2) < 300);
		assertTrue(abstand(VERNICHTER, 1) > 300);
		assertTrue(abstand(VERNICHTER, 0.5) > 360 && abstand(VERNICHTER, 0.5) < 500);
	}

	@Test
	public void vernichterKaempftNachChefsTodGegenJeden() {
		int schuesse = 0;
		for (Schlacht.Schuss s : schlacht.schuesse) {
			List<ITurnSnapshot> runde = runde(s.abschuss);
			int z = runde.indexOf(s.abschuss);
			// Das Ziel ist schon 50 Züge tot: so alt ist kein Scan, den der Vernichter noch abarbeitet.
			String ziel = s.kugel.getOwnerIndex() == VERNICHTER && tot(s.abschuss, CHEF) && z >= 50 ? befehl(s.abschuss) : null;
			if (ziel != null && tot(runde.get(z - 50), roboter(s.abschuss, ziel)) && lebendeGegner(s.abschuss) > 0)
				schuesse++;
		}
		assertTrue("Vernichter schießt nach Chefs Tod, obwohl dessen Ziel tot ist", schuesse > 0);
	}

	@Test
	public void eigenbeschussWirdGemeldetUndGemieden() {
		Set<ITurnSnapshot> chefTrifft = new HashSet<>();
		int treffer = 0, zurueck = 0, meldungen = 0, antworten = 0;
		for (Schlacht.Schuss s : schlacht.schuesse) {
			if (s.kugel.getOwnerIndex() == CHEF && s.opfer == VERNICHTER)
				chefTrifft.add(s.treffer);
			if (s.kugel.getOwnerIndex() != VERNICHTER || s.opfer != CHEF)
				continue;
			List<ITurnSnapshot> runde = runde(s.treffer);
			int z = runde.indexOf(s.treffer);
			// Skips hits with fewer than 40 turns left in the round or where the leader is dead 40
			// turns later.
			if (z + 40 >= runde.size() || tot(runde.get(z + 40), CHEF))
				continue;
			treffer++;
			double weg = 0, rueckwaerts = 0; // die längste Strecke am Stück rückwärts
			for (ITurnSnapshot zug : runde.subList(z, z + 25)) {
				double v = zug.getRobots()[CHEF].getVelocity();
				// Adds up backward distance while the velocity is negative and resets on any
				// forward or zero turn. For example, -8, -8, -8, 0 gives a run of 24, and 90 needs
				// about twelve turns at full reverse.
				weg = v < 0 ? weg - v : 0;
				rueckwaerts = Math.max(rueckwaerts, weg);
			}
			if (rueckwaerts >= 90)
				zurueck++;
		}
		assertTrue("Chef weicht den Kugeln des Vernichters aus: " + zurueck + " von " + treffer,
				treffer > 0 && zurueck * 4 >= treffer);

		for (List<ITurnSnapshot> runde : schlacht.runden)
			for (int z = 0; z + 3 < runde.size(); z++)
				if (ausgabe(runde.get(z), VERNICHTER).contains("Nachricht: 'stopefant' übergeben")) {
					meldungen++;
					boolean getroffen = false;
					// Looks back over the reporting turn and up to 20 turns before it, clamped at
					// the round start.
					for (ITurnSnapshot zug : runde.subList(Math.max(0, z - 20), z + 1))
						getroffen |= chefTrifft.contains(zug);
					assertTrue("stopefant ohne Treffer vom Chef", getroffen);
					String chef = "";
					// The reply is read over this turn and the next three because a message can
					// arrive a few turns later.
					for (ITurnSnapshot zug : runde.subList(z, z + 4))
						chef += ausgabe(zug, CHEF);
					if (chef.contains("ss2007.Team2.Vernichter sent me: stopefant\n") && chef.contains("oops"))
						antworten++;
				}
		assertTrue(meldungen + " Meldungen, " + antworten + " Antworten", antworten > 0);
	}

	@Test
	public void wandUndRammen() {
		int waende = 0, gedreht = 0, stoesse = 0, zurueck = 0;
		String wand = "Der Chef hat die Wand getroffen ";
		for (List<ITurnSnapshot> runde : schlacht.runden)
			for (int z = 1; z + 30 < runde.size(); z++) {
				IRobotSnapshot chef = runde.get(z).getRobots()[CHEF], vernichter = runde.get(z).getRobots()[VERNICHTER];
				String text = ausgabe(runde.get(z), CHEF);
				if (text.contains(wand) && !tot(runde.get(z + 30), CHEF)) {
					waende++;
					// Against the 800 by 600 field that Schlacht sets up, the leader must be
					// within 19 pixels of the nearest wall.
					assertTrue(Math.min(Math.min(chef.getX(), chef.getY()), Math.min(800 - chef.getX(), 600 - chef.getY())) < 19);
					// gemeldet wird der Wandwinkel mit angehängtem "180"; um ihn plus 90 dreht er nach links
					String winkel = text.substring(text.indexOf(wand) + wand.length()).split("\n")[0];
					// The last three characters, the appended "180", are dropped: "45180" gives
					// 45, so the expected heading is the current heading minus 135° in radians.
					double ziel = chef.getBodyHeading() - Math.toRadians(Double.parseDouble(winkel.substring(0, winkel.length() - 3)) + 90);
					for (ITurnSnapshot zug : runde.subList(z, z + 30))
						if (Math.abs(Utils.normalRelativeAngle(zug.getRobots()[CHEF].getBodyHeading() - ziel)) < 0.02) {
							gedreht++;
							break;
						}
				}
				// A collision counts only on its first turn, when HIT_ROBOT is new compared with
				// the turn before.
				if (vernichter.getState() == RobotState.HIT_ROBOT && runde.get(z - 1).getRobots()[VERNICHTER].getState() != RobotState.HIT_ROBOT) {
					stoesse++;
					for (ITurnSnapshot zug : runde.subList(z, z + 10))
						if (zug.getRobots()[VERNICHTER].getVelocity() < 0) {
							zurueck++;
							break;
						}
				}
			}
		// At least nine in ten wall hits must be followed by the turn.
		assertTrue(gedreht + " von " + waende, waende > 0 && gedreht * 10 >= waende * 9);
		assertTrue(zurueck + " von " + stoesse, stoesse > 0 && zurueck * 2 >= stoesse);
	}

	@Test
	public void vernichterRuftSieg() {
		int siege = 0;
		for (List<ITurnSnapshot> runde : schlacht.runden) {
			boolean sieg = false, gerufen = false;
			for (ITurnSnapshot zug : runde) {
				// A round counts as won if, on some turn, no opponent is alive and the Vernichter
				// is; the shout must match this exactly, both ways.
				sieg |= lebendeGegner(zug) == 0 && !tot(zug, VERNICHTER);
				gerufen |= ausgabe(zug, VERNICHTER).contains("SIEG!");
			}
			assertEquals("Runde " + runde.get(0).getRound(), sieg, gerufen);
			siege += sieg ? 1 : 0;
		}
		assertTrue(siege > 0);
	}

	@Test
	public void normalRelativeAngle() {
		Chef chef = new Chef();
		assertEquals(90, chef.normalRelativeAngle(90), 0);
		// Degrees are folded into one turn around zero: -540 maps to 180, and 190 maps to -170.
		assertEquals(180, chef.normalRelativeAngle(-540), 0);
		assertEquals(-170, chef.normalRelativeAngle(190), 0);
	}
}
