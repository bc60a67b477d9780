package com.selmerix.task;

//┏─────────────────────────────────────────┓
//│            ☆ 分 配 的 一 个 任 务 ☆       │
//└─────────────────────────────────────────┘
public class Task implements Runnable {
	//-------------------------------------------
	// Runnable
	@Override
	public void run() {
		// 具体行为
	}
	
	//-------------------------------------------
	public void finish() {
		// 行为完成
	}
}
