package com.welnomex.octigate.avm;

import static org.junit.Assert.assertEquals;

import com.welnomex.kernel.common.AVMDataList;

import java.io.File;
import java.io.FileWriter;

import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The AVM bean in the embedded container, reached as AVMClient reaches it.
 */
public class AVMBeanTest {
	private static AVM avm;

	@BeforeClass
	public static void createBean() throws Exception {
		avm = ((AVMHome) new InitialContext().lookup("AVMHome")).create();
	}

	@Test
	public void aliveListsTheKernelsLiveProbesAndNoneWithoutAKernel()
			throws Exception {
		File state = File.createTempFile("kernel", ".properties");
		state.deleteOnExit();
		FileWriter out = new FileWriter(state);
		out.write("alive = P1.cellA.node1.web1, P4.cellC.node1.misc1\n");
		out.close();
		System.setProperty("kernel.state", state.getPath());
		AVMDataList alive = avm.getAllAliveProbe();
		assertEquals(2, alive.size());
		assertEquals("P1.cellA.node1.web1", alive.next().getProbeComponentID());
		assertEquals("P4.cellC.node1.misc1", alive.next().getProbeComponentID());

		System.clearProperty("kernel.state");
		assertEquals(0, avm.getAllAliveProbe().size());
	}

	@Test
	public void summaryIsEmptyWithoutAKernel() throws Exception {
		System.clearProperty("kernel.state");
		assertEquals(0, avm.getAVMSummary(1).getGroups().size());
	}
}
