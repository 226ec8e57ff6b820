OT:animal, cat, dog, bird, lion, wolf, farm, funny, night, jungle, morning, insect, sea, pet
US:wolf, horse, dog, cat, owl, bird, lion, farm, night, funny, pet, jungle
VN:rooster, duck, monkey, farm, bird, cat, dog, funny, morning, frog, night
IN:elephant, monkey, rooster, jungle, lion, bird, cat, dog, wild, morning
