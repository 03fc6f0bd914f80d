package app.bluetooth.relay;

// The other types of ProgressDialogTask.run: nothing posts them and channel.BasicIpChannel stands
// nowhere in the code, so they wait here (README).
//
// import channel.BasicIpChannel;
//
//            default:
//                ((BasicIpChannel) this.target).runOnHandler();
//                return;
