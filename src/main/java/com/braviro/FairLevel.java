/*
 * Holds seven double settings that Beauty passes to its native call. The no-argument constructor
 * fills fixed defaults, and the seven-argument constructor and setters overwrite them with no
 * range checks.
 */
package com.braviro;

public class FairLevel {
	private double leyelarge;
	private double reyelarge;
	private double mouthlarge;
	private double skinwhite;
	private double skinsoft;
	private double coseye;
	private double facelift;
	
	public double getCoseye() {
		return coseye;
	}

	public double getFacelift() {
		return facelift;
	}

	public double getLeyelarge() {
		return leyelarge;
	}

	public double getMouthlarge() {
		return mouthlarge;
	}

	public double getReyelarge() {
		return reyelarge;
	}

	public double getSkinsoft() {
		return skinsoft;
	}

	public double getSkinwhite() {
		return skinwhite;
	}

	public void setCoseye(double coseye) {
		this.coseye = coseye;
	}

	public void setFacelift(double facelift) {
		this.facelift = facelift;
	}

	public void setLeyelarge(double leyelarge) {
		this.leyelarge = leyelarge;
	}

	public void setMouthlarge(double mouthlarge) {
		this.mouthlarge = mouthlarge;
	}

	public void setReyelarge(double reyelarge) {
		this.reyelarge = reyelarge;
	}

	public void setSkinsoft(double skinsoft) {
		this.skinsoft = skinsoft;
	}

	public void setSkinwhite(double skinwhite) {
		this.skinwhite = skinwhite;
	}

    /**
     * Eyes, mouth, softening and coseye default to 2, and whitening and face lift default to 5.
     */
    public FairLevel(){
		this.leyelarge = 2;
		this.reyelarge = 2;;
		this.mouthlarge = 2;;
		this.skinwhite = 5;		//美白
		this.skinsoft = 2;		//磨皮
		this.coseye = 2;
		this.facelift = 5;		//瘦脸
	}
	
	/**
	 * Arguments are stored exactly as given, in field order, and the getters return them
	 * unchanged.
	 */
	public FairLevel(double leyelarge, double reyelarge, double mouthlarge, double skinwhite,
			double skinsoft, double coseye, double facelift) {
		this.leyelarge = leyelarge;
		this.reyelarge = reyelarge;
		this.mouthlarge = mouthlarge;
		this.skinwhite = skinwhite;
		this.skinsoft = skinsoft;
		this.coseye = coseye;
		this.facelift = facelift;
	}
	
}
