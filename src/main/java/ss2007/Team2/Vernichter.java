package ss2007.Team2;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.IOException;

import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.MessageEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;
import robocode.WinEvent;
import robocode.util.Utils;

public class Vernichter extends TeamRobot {
	String chefziel;
	boolean cheflebt;

	public Vernichter() {
		chefziel = "boller";
		cheflebt = true;
	}
	
	/**
	 * Vernichter run: Drehen
	 */
	public void run() {
		// Krass cooles aussehen...
		setAllColors(Color.white);
		while (true) {
			turnRadarRight(360);
		}
	}

	/**
	 * Vernichter Messagereceived: Ziel vom Chef übernehmen
	 */
	public void onMessageReceived(MessageEvent e) {
		// Every received message, whatever its content, becomes the target name.
		chefziel = (String) e.getMessage();
	}

	/**
	 * Wenn Robot entdeckt!
	 */
	public void onScannedRobot(ScannedRobotEvent e) {
		// Freunde werden nicht beschossen.
		if (isTeammate(e.getName())) {
			scan();
			// Wenn Chef ned vorhanden ODER Chef Ziel noch boller.. dann dürfen BollerRobots beschossen werden!
		} else if (cheflebt == false) {
			BollerZielen(e);
		} else if ((cheflebt == true) && (chefziel.equals("boller"))) {
			BollerZielen(e);
		} else if ((cheflebt == true) && (!chefziel.equals("boller"))
				&& (e.getName().equals(chefziel))) {
			BollerZielen(e);
		} else {
			scan();
		}
	}

	/**
	 * BollerZielen(ScannedRobotEvent e)
	 * Sagt die Position des Gegners linear voraus und zielt dorthin.
	 */
	public void BollerZielen(ScannedRobotEvent e) {
		// Power is capped by energy and is that of the shot below; bullet speed is 20 - 3 * power,
		// e.g. power 3 gives 11 pixels per tick.
		double firePower = Math.min(e.getBearing() >= 174 || e.getBearing() <= -176 || e.getDistance() < 200 ? 3
				: e.getDistance() < 300 ? 2 : e.getDistance() < 360 ? 1 : e.getDistance() < 500 ? 0.5 : 1, getEnergy());

		// Positionen suchen
		// mir
		double ownx = getX();
		double owny = getY();
		// anderen
		double absbearing = (getHeadingRadians() + e.getBearingRadians());
		double fremdx = getX() + e.getDistance() * Math.sin(absbearing);
		double fremdy = getY() + e.getDistance() * Math.cos(absbearing);
		// Blickwinkel und Geschwindigkeit vom Feind
		double fremdheading = e.getHeadingRadians();
		double fremdspeed = e.getVelocity();
		// Pythagoras... yay... Lerneffekt %)
		double time = 0;
		double battleFieldHeight = getBattleFieldHeight(), battleFieldWidth = getBattleFieldWidth();
		double predictedX = fremdx, predictedY = fremdy;
		// The enemy is moved along its heading one tick at a time until the bullet could cover the
		// distance, e.g. 220 pixels at speed 11 takes 20 ticks.
		while ((++time) * (20.0 - 3 * firePower) < Point2D.Double
				.distance(ownx, owny, predictedX, predictedY)) {
			predictedX += Math.sin(fremdheading) * fremdspeed;
			predictedY += Math.cos(fremdheading) * fremdspeed;

			// A prediction within 18 pixels of a wall is clamped inside the field and the loop
			// stops.
			if (predictedX < 18.0 || predictedY < 18.0
					|| predictedX > battleFieldWidth - 18.0
					|| predictedY > battleFieldHeight - 18.0) {
				predictedX = Math.min(Math.max(17.9, predictedX),
						battleFieldWidth - 17.9);
				predictedY = Math.min(Math.max(17.9, predictedY),
						battleFieldHeight - 17.9);
				break;
			}

		}
		// atan2 takes x first because a Robocode heading of 0 points up and grows clockwise.
		double zielwinkel = Utils.normalAbsoluteAngle(Math.atan2(predictedX
				- getX(), predictedY - getY()));
		
		
		/*
		 * In der Mitte volle Geschwindigkeit, nahe am Rand vom Feld langsamer
		 */
		
		 if(getX()>30)
		 {
			 if(getX()<battleFieldWidth-30)
			 {
				 if(getY()>30)
				 {
						 if(getY()<battleFieldHeight-30)
						 {
								 setMaxVelocity(8);
						 }
				 }
			 }
		 }
		 if(getX()<30)
		 {
				 setMaxVelocity(4);
		 }
		 if(getX()>battleFieldWidth-30)
		 {
				 setMaxVelocity(4);
		 }
		 if(getY()<30)
		 {
				 setMaxVelocity(4);
		 }
		 if(getY()>battleFieldHeight-30)
		 {
				 setMaxVelocity(4);
		 }
		 		
		// Ran dran
		setAhead(e.getDistance());
		// scannen
		setTurnRadarRightRadians(Utils.normalRelativeAngle(absbearing
				- getRadarHeadingRadians()));
		// Schiessen
		setTurnGunRightRadians(Utils.normalRelativeAngle(zielwinkel
				- getGunHeadingRadians()));
		
		// An enemy nearly straight behind (-186 to -176 degrees, so also 174 to 180) gets full power at any distance.
		if(e.getBearing()>=174 || e.getBearing()<=-176) {
			if (getGunHeat() == 0) {
				setFire(3);
			}
			// Verlass dich nicht nur auf Waffen, Waffen sind Scheiße
		} else if (e.getDistance() < 200) {
			if (getGunHeat() == 0) {
				setFire(3);
			}
		} else if (e.getDistance() < 300) {
			if (getGunHeat() == 0) {
				setFire(2);
			}
		} else if (e.getDistance() < 360) {
			if (getGunHeat() == 0) {
				setFire(1);
			}
		} else if (e.getDistance() < 500) {
			if (getGunHeat() == 0) {
				setFire(0.5);
			}
		}

		else if (e.getVelocity() <= .1) {
			// Stehendes Ziel auch aus der Ferne beschiessen
			if (getGunHeat() == 0) {
				setFire(1);
			}
		}

	}

	/**
	 * Wer wird denn mein Bottle in die Wand rammen...
	 */
	public void onHitWall(HitWallEvent e) {
		// dann verschwinde ich geschwind
		setMaxVelocity(8);
		turnRight(e.getBearing() - 120);
		setAhead(50);
	}

	/**
	 * Robot HIt funktion
	 */
	public void onHitRobot(HitRobotEvent e) {
		setTurnLeft(60);
		back(80);
	}

	/**
	 * Vom Chef getroffen: dem Chef Bescheid geben
	 */
	public void onHitByBullet(HitByBulletEvent event) {
		if (isTeammate(event.getName())) {
			// Reports a hit by the Chef, which then receives "stopefant".
			Nachricht("stopefant");
		}
	}

	/**
	 * Beim gewinnen sagst du natürlich: SIEG!
	 */
	public void onWin(WinEvent e) {
		out.println("SIEG!");
	}

	public void Nachricht(String msg) {
		try {
			broadcastMessage(msg);
			out.println("Nachricht: '" + msg + "' übergeben");
		} catch (IOException ex) {
			out.println("Unable to send order: " + ex);
		}
	}
	
	/**
	 * Chef auch nicht verlieren...
	 */
	public void onRobotDeath(RobotDeathEvent e) {
		if (isTeammate(e.getName())) {
			// After the Chef dies, every scanned robot may be engaged.
			cheflebt = false;
			chefziel = "boller";
		}
	}
}
