package ss2007.Team2;

import java.awt.Color;
import java.io.IOException;

import robocode.HitByBulletEvent;
import robocode.HitWallEvent;
import robocode.MessageEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

/**
 * Fields carry the targeting state: ziel is "boller" while no target is chosen, freund is the
 * teammate that is never targeted, and roboteranzahl counts enemies still alive.
 */
public class Chef extends TeamRobot {

	String ziel;
	String freund;
	int roboteranzahl;

	public Chef() {
		ziel = "boller";
	}

	/**
	 * Chef's run method - Movement
	 */
	public void run() {
		freund = getTeammates()[0];
		// Roboteranzahl ohne mich...
		roboteranzahl = getOthers() - 1;
		out.println("roboteranzahl " + roboteranzahl);

		/*
		 * Alles weiss und die Waffen bemalen
		 */
		setBodyColor(Color.white);
		setGunColor(Color.red);
		setRadarColor(Color.black);
		setScanColor(Color.black);
		setBulletColor(Color.red);
		while (true) {
			scan();
			turnRadarRight(360);
		}
	}

	/**
	 * onScannedRobot: Was soll passieren wenn ein Robotor entdeckt wird?
	 */
	public void onScannedRobot(ScannedRobotEvent e) {
		FocusFire(e);
	}

	public void onRobotDeath(RobotDeathEvent e) {
		// ZielBekannt False, Sicherheit wenn Freund draufgeht
		if (ziel.equals(e.getName())) {
			// The dead target is released, so the next enemy scanned becomes the new target.
			ziel = "boller";
		}
		// The teammate's death is not counted, because roboteranzahl starts as getOthers() minus
		// one and so holds enemies only.
		if (!e.getName().equals(freund)) {
			roboteranzahl--;
			out.println("Einer weniger!");
		}
	}

	/**
	 * Ausweichen wenn man von Freund beschossen wird!
	 */
	public void onHitByBullet(HitByBulletEvent e) {
		if (e.getName().equals(freund)) {
			back(100);
		}
	}

	public void Nachricht(String msg) {
		try {
			broadcastMessage(msg);
			out.println("Nachricht: '" + msg + "' übergeben");
		} catch (IOException ex) {
			out.println("Unable to send order: " + ex);
		}
	}

	/*
	 * Wenn Ziel bekannt Freund: Wird ignoriert Gegner: Sollte zur
	 * Gegnerschützenwelle hergehalten werden, andernfalls sich mit dem Vernichter absprechen für ein Gemeinsamen angriff.
	 * Das Ziel bleibt aber bis zu dessen Tod das selbe. Cooperation ist gut, Dominierung besser...
	 */

	public void FocusFire(ScannedRobotEvent e) {
		if (freund.equals(e.getName()))
			return;
		// The first enemy scanned while no target is set becomes the target and stays it until it
		// dies; other enemies are ignored meanwhile.
		if (ziel.equals("boller")) {
			ziel = e.getName();
			BollerFeuer(e);
			// Vernichterziel
			if (roboteranzahl < 3) {
				Nachricht(ziel);
			}

		} else {
			if (ziel.equals(e.getName())) {
				// Vernichtereinsatz
				if (roboteranzahl < 3) {
					Nachricht(ziel);
				}

				BollerFeuer(e);
				out.println("Ziel entdeckt! Feuer!");
			}
		}
	}

	/**
	 * Distanzcheck um sich je nach der Entfernung des Gegners anzupassen sollte
	 * dieser zu weit entfernt sein - Entfernung verringern
	 */
	public void DistanzCheck(double dis) {

		final double reallyfar = 300;
		final double mediumfar = 250;
		final double close = 180;
		final double perfect = 70;

		// Mehr als 300 Pixel entfernt, nur der Anstandsabstand sollte
		// Wiederhergestellt werden
		if (dis > reallyfar) {
			// Every band steers toward 70 pixels away, and heavier bullets are used the closer the
			// enemy is, e.g. 260 gives ahead 190 with power 1.
			setAhead(dis - perfect);

		} else if (dis > mediumfar) {
			setAhead(dis - perfect);

			if (getGunHeat() == 0) {
				fire(1);
			}
			// In etwa 200 Pixel entfernt, locker Matrixfeuer geben
		} else if (dis > close) {
			setAhead(dis - perfect);

			if (getGunHeat() == 0) {
				fire(2);
			}
			// Sehr ungern so nah, lieber wech da!
		} else {
			if (dis > perfect) {
				setAhead(dis - perfect);
			} else {
				// Closer than 70, it backs off by the difference.
				setBack(perfect - dis);
			}
			if (getGunHeat() == 0) {
				fire(3);
			}
		}
	}

	/**
	 * Wenn ziel gefunden... schiessen wir drauf los
	 */
	public void BollerFeuer(ScannedRobotEvent e) {
		// Position des Robus herausfinden...
		double absbearing = getHeading() + e.getBearing();
		// Heading plus bearing gives the absolute angle, and subtracting the gun heading gives the
		// gun's error, e.g. heading 350, bearing 20, gun 10 gives 360, normalised to 0.
		double bearingFromGun = normalRelativeAngle(absbearing
				- getGunHeading());

		// Within 3 degrees it closes in and may fire; otherwise it backs off 50 and turns the
		// body, which the gun follows.
		if (Math.abs(bearingFromGun) <= 3) {
			turnRight(bearingFromGun);
			DistanzCheck(e.getDistance());
		} else {
			setBack(50);
			turnRight(bearingFromGun);
		}

		// Feiger Robot anscannen ohne zu warten
		if (bearingFromGun == 0) {
			scan();
		}
	}

	/**
	 * normalRelativeAngle(angle) Diese Methode passt den übergebenen Winkel auf
	 * einen Winkel zwischen -180 und 180 an.
	 */
	public double normalRelativeAngle(double angle) {

		// Wenn der Winkel zwischen -180 und 180 ist alles gut
		// -> daher Winkel sofort wiedergeben.
		if ((angle > -180) && (angle <= 180))
			return angle;

		// Winkel auf -180 bis 180 bringen
		double fixedAngle = angle;

		// Both loops bring the angle into (-180, 180], e.g. -540 becomes -180 and then 180.
		while (fixedAngle <= -180)
			fixedAngle += 360;
		while (fixedAngle > 180)
			fixedAngle -= 360;
		return fixedAngle;
	}

	/**
	 * Bei einem beruehren der Wand wird dieser Code ausgefuehrt. getBearing =
	 * Blickwinkelfehler der Bewegung getBearing > 90 = uebergreifung der
	 * Wand(nach drausen gehend) Wir drehen uns vor der Wand in die Entgegen des
	 * Wandwinkels und dann ahead(120)
	 */
	public void onHitWall(HitWallEvent event) {
		out.println("Der Chef hat die Wand getroffen " + event.getBearing()
				+ "180");

		/*
		 * Den Wandtreffwinkel +90 nach links drehen
		 */
		turnLeft(event.getBearing() + 90);

		/*
		 * Und auf gehts für 120 Pixel vor nach guter alter Manier...
		 */
		ahead(120);
	}

	/*
	 * Nachricht empfangen
	 */
	public void onMessageReceived(MessageEvent e) {
		out.println(e.getSender() + " sent me: " + e.getMessage());
		// Vernichter meldet, dass er vom Chef getroffen wurde

		if (e.getMessage().equals("stopefant")) {

			// "stopefant" is what Vernichter broadcasts when hit by a Chef bullet.
			FriendlyFire();
		}
	}

	/**
	 * Methode für Friendly Fire, wird aufgerufen wenn der Vernichter meldet,
	 * vom Chef getroffen worden zu sein.
	 */
	public void FriendlyFire() {
		out.println("oops");
	}

}
