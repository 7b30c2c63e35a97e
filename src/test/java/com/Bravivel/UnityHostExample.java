package com.Bravivel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Unity's part as the host, under Robolectric. It launches MainActivity as Unity's
 * launcher does, calls the bridge as the game's scripts do, and shows the Unity messages that come
 * back. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void Run()
	{
		MainActivityTest.Launch();
		CoreFunctionalities.CoreFunctionalities_Init("GameManager");
		CoreFunctionalities.CoreFunctionalities_DetectMuteSwitch();
		for (String oMessage : MainActivityTest.UnityMessages())
			System.out.println("Unity message: " + oMessage);
	}
}
