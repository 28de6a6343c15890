package ss2007.Team2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ss2007.Team2.Schlacht.ausgabe;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;

/**
 * Die Jobs des Teams in einer echten Schlacht gegen drei RamFire, einmal aufgezeichnet.
 */
public class BollerTest {
	static final int CHEF = 0, VERNICHTER = 1;
	static final int WEISS = 0xffffffff, ROT = 0xffff0000, SCHWARZ = 0xff000000;

	static Schlacht schlacht;

	@BeforeClass
	public static void aufzeichnen() {
		schlacht = new Schlacht("ss2007.Team2.Boller,sample.RamFire,sample.RamFire,sample.RamFire", 200);
	}

	@Test
	public void teamStartet() {
		assertEquals("ss2007.Team2.Chef", schlacht.roboter[CHEF].getName());
		assertEquals("ss2007.Team2.Vernichter", schlacht.roboter[VERNICHTER].getName());
		assertEquals(schlacht.roboter[CHEF].getTeamId(), schlacht.roboter[VERNICHTER].getTeamId());
		assertTrue(schlacht.roboter[CHEF].getTeamId().startsWith("ss2007.Team2.Boller"));

		Set<Integer> chefRadar = new HashSet<>(), vernichterRadar = new HashSet<>();
		for (ITurnSnapshot zug : schlacht.zuege) {
			if (zug.getTurn() == 1)
				assertTrue(ausgabe(zug, CHEF).contains("roboteranzahl 3"));
			if (zug.getRound() == 0) {
				chefRadar.add((int) (zug.getRobots()[CHEF].getRadarHeading() * 4 / Math.PI));
				vernichterRadar.add((int) (zug.getRobots()[VERNICHTER].getRadarHeading() * 4 / Math.PI));
			}
		}
		assertEquals("Chef dreht sein Radar rundum", 8, chefRadar.size());
		assertEquals("Vernichter dreht sein Radar rundum", 8, vernichterRadar.size());

		IRobotSnapshot chef = schlacht.zuege.get(10).getRobots()[CHEF];
		IRobotSnapshot vernichter = schlacht.zuege.get(10).getRobots()[VERNICHTER];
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
}
