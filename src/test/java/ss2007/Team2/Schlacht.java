package ss2007.Team2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSpecification;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;

/**
 * Testhilfe: eine echte Robocode-Schlacht mit den Robotern aus dem Roboterordner (-DROBOTPATH).
 * Jeder Zug wird festgehalten, dazu jeder Schuss mit Abschuss und Treffer.
 */
class Schlacht {

	/** Ein Schuss: der Zug seines Abschusses, die Kugel darin und, wenn er traf, Zug und Opfer. */
	static class Schuss {
		ITurnSnapshot abschuss, treffer;
		IBulletSnapshot kugel;
		int opfer = -1;
	}

	final RobotSpecification[] roboter;
	/** Die Züge jeder Runde. */
	final List<List<ITurnSnapshot>> runden = new ArrayList<>();
	final List<Schuss> schuesse = new ArrayList<>();

	Schlacht(String namen, int anzahl) {
		Map<String, Schuss> bekannt = new HashMap<>();
		RobocodeEngine engine = new RobocodeEngine(new File("."));
		engine.addBattleListener(new BattleAdaptor() {
			public void onTurnEnded(TurnEndedEvent e) {
				ITurnSnapshot zug = e.getTurnSnapshot();
				if (zug.getRound() == runden.size())
					runden.add(new ArrayList<>());
				runden.get(zug.getRound()).add(zug);
				for (IBulletSnapshot kugel : zug.getBullets()) {
					String id = zug.getRound() + "/" + kugel.getOwnerIndex() + "/" + kugel.getBulletId();
					Schuss s = bekannt.get(id);
					// Explosionen und Leistung 4 (über dem Höchstwert 3) sind sterbende Roboter, keine Schüsse.
					if (s == null && !kugel.isExplosion() && kugel.getPower() <= 3) {
						s = new Schuss();
						s.abschuss = zug;
						s.kugel = kugel;
						bekannt.put(id, s);
						schuesse.add(s);
					}
					if (s != null && s.treffer == null && kugel.getState() == BulletState.HIT_VICTIM) {
						s.treffer = zug;
						s.opfer = kugel.getVictimIndex();
					}
				}
			}
		});
		roboter = engine.getLocalRepository(namen);
		engine.runBattle(new BattleSpecification(new BattlefieldSpecification(800, 600), anzahl, 450,
				0.1, 50, false, roboter, null), true);
		engine.close();
	}

	static String ausgabe(ITurnSnapshot zug, int roboter) {
		String text = zug.getRobots()[roboter].getOutputStreamSnapshot();
		return text == null ? "" : text;
	}

	static boolean tot(ITurnSnapshot zug, int roboter) {
		return zug.getRobots()[roboter].getState() == RobotState.DEAD;
	}

	/** Der Index des Roboters, der so heißt. */
	static int roboter(ITurnSnapshot zug, String name) {
		for (IRobotSnapshot r : zug.getRobots())
			if (r.getName().equals(name))
				return r.getRobotIndex();
		throw new AssertionError("kein Roboter " + name);
	}
}
